// Stand-in for the MineMarket API client: instead of the web shop, it keeps the shop's data in a
// YAML file, minemarket.yml in the working directory unless the system property minemarket.file
// names another. The file is read again on every call and written after each change.
package hu.infinityhosting.MineMarketAPI;

import hu.infinityhosting.MineMarketAPI.Exceptions.NoResponseException;
import hu.infinityhosting.MineMarketAPI.Exceptions.ReachedCouponLimitException;
import hu.infinityhosting.MineMarketAPI.Exceptions.UnknownErrorException;
import hu.infinityhosting.MineMarketAPI.Exceptions.UnknownPlayerException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class MMAPI
{
    private final String key;
    private final String secret;

    public MMAPI(String key, String secret)
    {
        this.key = key;
        this.secret = secret;
    }

    public int getUserCredit(String name) throws NoResponseException, UnknownPlayerException, UnknownErrorException
    {
        return credit(read(), name);
    }

    @SuppressWarnings("unchecked")
    public void addUserCredit(String name, Integer amount, String comment) throws NoResponseException, UnknownPlayerException, UnknownErrorException
    {
        Map<String, Object> data = read();
        section(data, "users").put(name, credit(data, name) + amount);
        ((List<String>) data.computeIfAbsent("history", k -> new ArrayList<String>())).add(name + " " + amount + " " + comment);
        write(data);
    }

    public String createCouponCode(int amount) throws NoResponseException, ReachedCouponLimitException, UnknownErrorException
    {
        Map<String, Object> data = read();
        Map<String, Object> coupons = section(data, "coupons");
        Object limit = data.get("coupon-limit");
        if (limit instanceof Number && coupons.size() >= ((Number) limit).intValue())
        {
            throw new ReachedCouponLimitException();
        }
        String code = String.format("%08X", new SecureRandom().nextInt());
        coupons.put(code, amount);
        write(data);
        return code;
    }

    private static File file()
    {
        return new File(System.getProperty("minemarket.file", "minemarket.yml"));
    }

    private Map<String, Object> read() throws NoResponseException, UnknownErrorException
    {
        Map<String, Object> data;
        try (Reader reader = Files.newBufferedReader(file().toPath(), StandardCharsets.UTF_8)) {
            data = new Yaml().load(reader);
        } catch (IOException e) {
            throw new NoResponseException();
        }
        if (data == null || !String.valueOf(data.get("api-key")).equals(key) || !String.valueOf(data.get("api-secret")).equals(secret))
        {
            throw new UnknownErrorException();
        }
        return data;
    }

    private static void write(Map<String, Object> data) throws NoResponseException
    {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = Files.newBufferedWriter(file().toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(data, writer);
        } catch (IOException e) {
            throw new NoResponseException();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Map<String, Object> data, String name)
    {
        return (Map<String, Object>) data.computeIfAbsent(name, k -> new LinkedHashMap<String, Object>());
    }

    private static int credit(Map<String, Object> data, String name) throws UnknownPlayerException
    {
        Object credit = section(data, "users").get(name);
        if (!(credit instanceof Number))
        {
            throw new UnknownPlayerException();
        }
        return ((Number) credit).intValue();
    }
}
