package com.talsano.module.connection;

import com.talsano.win.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * Access class of I2C communication
 */
public class I2CConnection implements Connectable {
    /** Information of I2C port **/
	private List<I2CSpec> specList;

	/** I2C master class **/
	private List<I2CMaster> masterList;
	/** I2C slave class **/
	private I2CSlave slave;

	/**
	 * Constructor
	 * @param specList Information of I2C ports
	 */
	I2CConnection(List<I2CSpec> specList) {
		// specList is kept by reference, and getI2CSpec returns this same list.
		this.specList = specList;
		masterList = new ArrayList<I2CMaster>();
		slave = null;
	}

	/**
	 * Get I2C port information
	 * @return Information of I2C ports
	 */
	public List<I2CSpec> getI2CSpec() {
		Logging.getInstance().putMethod(this, "getI2CSpec");
		return specList;
	}

	/**
	 * Get I2C master class
	 * @param i2cSpec Information of I2C port
	 * @param slaveAddr Slave address
	 * @return I2C master class
	 * @throws IllegalArgumentException
	 * @throws ConnectionException
	 */
	public I2CMaster getI2CMaster(I2CSpec i2cSpec, int slaveAddr)
	throws ConnectionException {
		Logging.getInstance().putMethod(this, "getI2CSpec", i2cSpec.toString(), String.valueOf(slaveAddr));
		// The mode is checked before the failure flag, so an unsupported mode raises
		// IllegalArgumentException even while a connection failure is set.
		if ((i2cSpec.getCommMode() & I2CSpec.MODE_MASTER) == 0) {
			throw new IllegalArgumentException();
		}

		if (ConnectionProperties.getInstance().getConnectionException()) {
			throw new ConnectionException(ConnectionProperties.getInstance().getConnectionExceptionMessage());
		}

		// Return the existing master for the same slave address, or create a new one
		synchronized (this) {
			// Master and slave are mutually exclusive: once a slave exists, no master can be
			// obtained.
			if (slave != null) {
				throw new IllegalStateException();
			}

			for (int i = 0; i< masterList.size(); i++) {
				// The cast relies on every entry having been created below as I2CMasterImpl.
				I2CMasterImpl impl = (I2CMasterImpl)masterList.get(i);

				// There is one master per slave address; a later call with another spec for the
				// same address returns the first master and ignores the new spec.
				if (impl.getSlaveAddress() == slaveAddr) {
					return impl;
				}
			}

			I2CMasterImpl impl = new I2CMasterImpl(i2cSpec, slaveAddr);
			masterList.add(impl);
			return impl;
		}
	}

	/**
	 * Get I2C slave class
	 * @param i2cSpec Information of I2C port
	 * @param slaveAddr Slave address
	 * @return I2C slave class
	 * @throws IllegalArgumentException
	 * @throws ConnectionException
	 */
	public I2CSlave getI2CSlave(I2CSpec i2cSpec, int slaveAddr) throws ConnectionException {
		Logging.getInstance().putMethod(this, "getI2CSpec", i2cSpec.toString(), String.valueOf(slaveAddr));
		if ((i2cSpec.getCommMode() & I2CSpec.MODE_SLAVE) == 0) {
			throw new IllegalArgumentException();
		}

		if (ConnectionProperties.getInstance().getConnectionException()) {
			throw new ConnectionException(ConnectionProperties.getInstance().getConnectionExceptionMessage());
		}

		// A slave cannot be used while any master exists
		synchronized (this) {
			// Once any master exists, no slave can be obtained.
			if (masterList.size() != 0) {
				throw new IllegalStateException();
			}
			// Only one slave is ever created; later calls return it regardless of the spec or
			// address passed.
			if (slave == null) {
				slave = new I2CSlave(i2cSpec, slaveAddr);
			}
		}
		return slave;
	}
}
