package com.talsano.io;

import com.talsano.win.SDKProperties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IOProperties class is class for acquisition of the setting value related
 *  to this class.<BR>
 */

public class IOProperties {

  /** instance object of this class */
  private static IOProperties instanceIOProperties = null;

  /** Storage location of the filename. .property file */
  private static String filename = "/nano/properties/io.pro";

  /** Directory of the FFSDIR param*/
  private static String FFSDir = "./";
  /** Directory of the DLDIR param*/
  private static String DLDir = "./";
  /** Directory of the APPDIR param*/
  private static String AppDir = "./";
  /** Directory of the NVMDIR param */
  private static String NVMDir = "./";
  /** Size of the Non-volatile Memory Area. */
  private static int nvmSize = 1024;
  /** Loadable module exception. */
  private boolean loadableModuleException;
  /** Loadable module exception type. */
  private int loadableModuleExceptionCause;

  /**Returns the instance object of the class.
*
* @return instance object of this class
*/
  public synchronized static IOProperties getInstance() {
  // Lazy creation. The property file is read once, on first use.
  if(instanceIOProperties == null){
    instanceIOProperties = new IOProperties();
  }

  return instanceIOProperties;
  }


/**
 * Gets the value that corresponds to the FFSDIR param.
 *
 * @return value that corresponds to the FFSDIR param
 */
public String getFFSDir(){
  return FFSDir;
}

/**
 * Gets the value that corresponds to the DLDIR param.
 *
 * @return value that corresponds to the DLDIR param
 */
public String getDLDir(){
  return DLDir;
}

/**
 * Gets the value that corresponds to the APPDIR param.
 *
 * @return value that corresponds to the APPDIR param
 */
public String getAppDir(){
  return AppDir;
}

/**
 * Gets the value that corresponds to the NVMDIR param.
 *
 * @return value that corresponds to the NVMDIR param
 */
public String getNVMDir(){
  return NVMDir;
}
  

// Exception handling related

/** Function setting the exception flag, exception cause.
 *
 * @param loadableModuleExceptionBoolean true if the flag is on
 * @param exType exception cause
 */
public void setLoadableModuleExcepiton(
    boolean loadableModuleExceptionBoolean,
    int exType) {

    // The flag is checked by ApplicationInstallManager.updateApplicationArea to trigger its
    // LoadableModule step.
    loadableModuleException = loadableModuleExceptionBoolean;
    loadableModuleExceptionCause = exType;
}

/** Function to get the exception flag.
 *
 * @return Exception flag
 */
public boolean getLoadableModuleException() {

    return loadableModuleException;
}

/**
 * Function to get the exception cause.
 *
 * @return Exception cause
 */
public int getLoadableModuleExceptionCause() {

    return loadableModuleExceptionCause;
}

/**
 * Obtains the size of non-volatile memory.
 *
 * @return Size of NVM
 */
public int getNVMSize() { return nvmSize; }

  /** Constructor */
  private IOProperties(){

    try {
      getFileProperties();
    } catch (IOException e) {

      // All values are assigned only after load succeeds, so an IOException during loading leaves
      // every default in place.
      e.printStackTrace();
    }
  }

  /** Loads the io property file and gets the value.
   *
   * @exception java.io.IOException  I/O error
   */
  private void getFileProperties() throws IOException {

      FileInputStream stream = null;
      try {
          // Without the property file, every directory stays "./" and the NVM size stays 1024.
          stream = new FileInputStream(filename);
      } catch(FileNotFoundException e){
          // ignores since in this version ffs directory and file is fixed
          return;
      }

      SDKProperties properties = new SDKProperties();
      try {
          properties.load(stream);
      } finally {
          stream.close();
      }

      FFSDir = properties.getProperty("FFSDIR", "./");
      // Callers build paths as dir + name, so a trailing '/' is enforced. For example, "ffs"
      // becomes "ffs/". An empty value makes charAt(-1) throw, and that runtime exception is not
      // caught by the constructor.
      if (FFSDir.charAt(FFSDir.length()-1) != '/') FFSDir += '/';
      DLDir = properties.getProperty("DLDIR", "./");
      if (DLDir.charAt(DLDir.length()-1) != '/') DLDir += '/';
      AppDir = properties.getProperty("APPDIR", "./");
      if (AppDir.charAt(AppDir.length()-1) != '/') AppDir += '/';
      NVMDir = properties.getProperty("NVMDIR", "./");
      if (NVMDir.charAt(NVMDir.length()-1) != '/') NVMDir += '/';
      // A non-numeric NVMSIZE throws NumberFormatException, which the constructor does not catch.
      nvmSize = Integer.valueOf(properties.getProperty("NVMSIZE", "1024"));
  }
}
