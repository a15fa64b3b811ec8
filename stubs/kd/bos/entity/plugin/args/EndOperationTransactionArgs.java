// Stand-in for the platform (kd.bos): EndOperationTransactionArgs, given to operation plug-ins as the transaction ends.
package kd.bos.entity.plugin.args;

public class EndOperationTransactionArgs {
}
