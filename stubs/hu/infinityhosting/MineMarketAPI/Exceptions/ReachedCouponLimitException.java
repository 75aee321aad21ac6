// Stand-in for the MineMarket API client's ReachedCouponLimitException.
package hu.infinityhosting.MineMarketAPI.Exceptions;

public class ReachedCouponLimitException extends Exception
{
}
