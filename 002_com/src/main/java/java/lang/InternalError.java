package java.lang;

/** 
 *	Bootstrap 用の InternalError の定義です。
 *	
 */
public class InternalError extends VirtualMachineError {
}
