/*
 * Joins input and output; ResourceConnection implements it and supports input only.
 */
package jp.co.belsabex.micro.io;

public interface StreamConnection extends InputConnection, OutputConnection
{
}
