// Stand-in for the MineMarket API client's NoResponseException: the shop did not answer.
package hu.infinityhosting.MineMarketAPI.Exceptions;

public class NoResponseException extends Exception
{
}
