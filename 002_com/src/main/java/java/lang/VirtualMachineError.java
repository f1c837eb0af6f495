package java.lang;

/**
 * The VM is broken or has run out of resources. Concrete, so the VM can throw it itself.
 */
public class VirtualMachineError extends Error {

	public VirtualMachineError() {
	}

	public VirtualMachineError(String message) {
		super(message);
	}
}
