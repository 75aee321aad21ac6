// Stand-in for the MineMarket API client's UnknownPlayerException.
package hu.infinityhosting.MineMarketAPI.Exceptions;

public class UnknownPlayerException extends Exception
{
}
