// Stand-in for the MineMarket API client's UnknownErrorException.
package hu.infinityhosting.MineMarketAPI.Exceptions;

public class UnknownErrorException extends Exception
{
}
