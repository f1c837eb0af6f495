package jp.co.belsabex.nano.plugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Utilities for project property control.
 *   * Debug flag
 *   * default property value
 *   * get property with default processing
 */
public final class C
{
    private C(){} //can't create instance

    /**
     * name of this plugin.
     */
    public final static String PLUGIN_ID="NanoJBlendPlugin"; 
    
    /**
     *  debug settting <br>
     *   true : debug mode(with system message) <br>
     *   false : release mode
     */
    public final static boolean DEBUG= false;
    
    /**
     * flag for unused code
     */
    public final static boolean UNUSED_CODE= false;
    /**
     * Cap build startup class name
     */
    public final static String CAPBUILDER_STARTUPCLASS="avm.romize.main.CapBuilder";
    public final static String STRING_CAP_BUILD_MODE="capbuild";
    
    /**
     * Main class of MkIII remote agent
     */
    public final static String REMOTEAGENT_STARTUPCLASS="mkIII.MkIIIHostMain";
    ///////////////////////////////////////////////////////////////////////////

    public final static class PREFERENCE {
        
        private PREFERENCE(){}
        
        public final static String KEY_SDK_DIR = "NJB.SDKDir";
        public final static String KEY_ROMIZER_JAR = "NJB.RomizerJar"; 
        public final static String KEY_VMEXEC = "NJB.VmExec";
        public final static String KEY_VMEXEC_JDWP = "NJB.VmExecJDWP";
        public final static String KEY_BASECLASSES_JAR = "NJB.BaseClassesJar";
        public final static String KEY_BASECLASSES_SRC = "NJB.BaseClassesSrc";
        public final static String KEY_BASECLASSES_JAVADOC = "NJB.BaseClassesJavadoc";
        public final static String KEY_REMOTEAGENT = "NJB.RemoteAgent";
        
        public final static String DEFVAL_SDK_DIR = "";
        public final static String DEFVAL_ROMIZER_JAR = "";
        public final static String DEFVAL_VMEXEC = "";
        public final static String DEFVAL_VMEXEC_JDWP = "";
        public final static String DEFVAL_BASECLASSES_JAR = "";
        public final static String DEFVAL_BASECLASSES_SRC = "";
        public final static String DEFVAL_BASECLASSES_JAVADOC = "";
        public final static String DEFVAL_REMOTEAGENT = "";
    }
    
    public final static class PROPERTY {
        
        private PROPERTY(){}
        
        /** default value: default entry method class */
        public final static String DEFVAL_CAP_ENTRY_CLASS = "pkg/A";
        
        /** key for CAP-IN-CONFIG FILE: module name */
        public final static String KEY_CAP_NAME = "CapModuleName";
        /** default value: default module name */
        public final static String DEFVAL_CAP_NAME = "MYMODULE";
        
        /** key for CAP-IN-CONFIG FILE: vendor name */
        public final static String KEY_CAP_VENDOR = "CapModuleVendor";
        /** default value: default vendor name */
        public final static String DEFVAL_CAP_VENDOR = "VENDORNAME";
        
        /** key for CAP-IN-CONFIG FILE: module version */
        public final static String KEY_CAP_VERSION = "CapModuleVersion";
        /** default value: default module version */
        public final static String DEFVAL_CAP_VERSION = "1.0";
        
        /** key for CAP-IN-CONFIG FILE: entry type
         * 1: class mode
         * 2: method mode
         */
        public final static String KEY_CAP_ENTRYTYPE = "CapModuleEntrySelectionNo";
        /** default value: default entry type
         * 1: class mode
         * 2: method mode
         */
        public final static String DEFVAL_CAP_ENTRYTYPE = "1";
        
        /** key for CAP-IN-CONFIG FILE: entry method name(full-qualified name)*/
        public final static String KEY_CAP_ENTRY_METHOD = "CapModuleMethodEntryName"; 
        /** default value: default entry method name */
        public final static String DEFVAL_CAP_ENTRY_METHOD = "pkg/A#func()V";
        
        /** key for CAP-IN-CONFIG FILE: latest build date */
        public final static String KEY_CAP_BUILD_DATE = "CapInputBuildDate";
        /** default value: default latest build date */
        public final static String DEFVAL_CAP_BUILD_DATE = "0";
        
        /** key for CAP-IN-CONFIG FILE: logic class keeping flag */
        public final static String KEY_CAP_KEEP_CLASS = "CapKeepClass";
        /** default value: empty */
        public final static String DEFVAL_CAP_KEEP_CLASS = "";
        
        /** key for CAP-IN-CONFIG FILE: depend module */
        public final static String KEY_CAP_DEP_MODULE = "CapDepModule";
        
    }
    
    public final static class LAUNCHATTR {
        
        public final static String DEFVAL_PROJECT_NAME = "<unname>";
        
        /** Attribute key for launch target device */
        public final static String KEY_TARGET_DEVICE = "NANO_TARGET_DEVICE";
    
        /** The value type of KEY_TARGET_DEVICE (means for trans agents on the "my computer" mode(for TRON))*/ 
        public final static String STR_TARGET_DEVICE_WINDOWS = "NANO_TARGET_DEVICE_WINDOWS";
        /** The value type of KEY_TARGET_DEVICE (means for trans agents on the network path(for TRON))*/
        public final static String STR_TARGET_DEVICE_NETWORK = "NANO_TARGET_DEVICE_NETWORK";
        /** The value type of KEY_TARGET_DEVICE (means for trans agents on the serial path(for TRON)*/
        public final static String STR_TARGET_DEVICE_SERIAL = "NANO_TARGET_DEVICE_SERIAL";
    
        /** Atribute style: method name for the launching with a method. */
        public final static String KEY_INVOKE_METHOD = "NANO_INVOKE_METHOD"; 
    
        /** Default atribute value for the key: KEY_INVOKE_METHOD. */
        public final static String DEFVAL_INVOKE_METHOD = "";
    
        /** Attribute key for device address (TRON:localhost+WinCE:ipaddress) */
        public final static String KEY_NETWORK_ADDR = "NANO_NETWORK_ADDR"; 
        /** Attribute key for serial device (only TRON) */
        public final static String KEY_SERIAL_DEVICE = "NANO_SERIAL_DEVICE"; 
    
        /** Default value for KEY_NETWORK_ADDR. */
        public final static String DEFVAL_NETWORK_ADDR = "localhost";
    
        /** Default value for KEY_SERIAL_DEVICE. */
        public final static String DEFVAL_SERIAL_DEVICE = "COM1";

        /** Attribute for project name */
        public final static String KEY_PROJECT_NAME = IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME;
        
        /** Default value: terget device */
        public final static String DEFVAL_TARGET_DEVICE = STR_TARGET_DEVICE_WINDOWS;
    }
    
    
    /**
     * Get current Java project instance by it's name.
     * 
     * @param project_name : Name of target Java project.
     * @return : The instance of java project.
     */
    public static IJavaProject zGetJavaProjectByName(String project_name){

        // The Java model is obtained from the workspace root, so it covers every project in the
        // workspace.
        IJavaModel jmodel = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
        
        // This returns a handle even when no such project exists. Callers that need a real project
        // must check exists().
        return (IJavaProject)jmodel.getJavaProject(project_name);
    }

    
    /**
     * Get all java projects
     *
     */
    public static IJavaProject[] zGetAllJavaProjects(){
        try{
            IJavaModel jmodel = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
            return jmodel.getJavaProjects();
        }catch(JavaModelException e){
            // On a Java model failure the caller gets an empty array, never null, so the result
            // can be iterated without a check.
            IJavaProject[] retval=new IJavaProject[0];
            return retval;
        }
        
    }
    

    /**
     * Create new Group
     *
     */
    public static Group zMakeNewGroup(
            Composite parent, 
            String groupname,
            int col){
        
        // SWT.NULL passes no style bits, so the group gets the default border.
        Group group=new Group(parent,SWT.NULL);
        group.setText(groupname);
        
        // GridData only takes effect when parent uses a GridLayout. FILL_HORIZONTAL stretches the
        // group to the parent's width.
        GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(gridData2);        
        GridLayout gl = new GridLayout();
        // col sets how many child controls sit in each row before wrapping. For example, 2 gives
        // label and field pairs.
        gl.numColumns=col;
        group.setLayout(gl);
        return group;
    }

    /**
     * Get default property when the return value of project.getPersistentProperty() is null
     * 
     */
    public static String zGetProp(IProject project,String propkey,String propDefault){
        String propVal=null;
        try{
            // The property name is qualified by PLUGIN_ID, so changing PLUGIN_ID makes values
            // stored under the old id unreadable. A CoreException is treated like a missing
            // property, so both fall back to propDefault.
            propVal=project.getPersistentProperty( 
                    new QualifiedName(C.PLUGIN_ID,propkey));
                    
        }catch(CoreException e){
        }
        // The result is null only when propDefault is null.
        if (propVal==null){
            propVal=propDefault;
        }
        return propVal;
    }
    
    /**
     * @param str : string for display.
     * @throws CoreException : subject.
     */
    public static void zThrowCoreException(String str) throws CoreException {
        // The status is reported with ERROR severity under PLUGIN_ID. This method never returns
        // normally.
        IStatus status =
            new Status(IStatus.ERROR, C.PLUGIN_ID, str);
        throw new CoreException(status);
    }
    
    
    /**
     * Set a persistent property to the project. <br>
     * 
     * @param project : project.
     * @param propkey : key name of persistent property.
     * @param propVal : value.
     */
    public static void zSetProp(IProject project,String propkey,String propVal){
        try{
            // A CoreException here is swallowed, so the caller gets no signal. A later zGetProp
            // then returns the previous value or the default. A null propVal removes the property.
            project.setPersistentProperty( 
                    new QualifiedName(C.PLUGIN_ID,propkey),
                    propVal);
        }catch(CoreException e){
        }
    }
    
    /*
     * Acquire a configuration attached nano vm project
     */
    public static ILaunchConfiguration xRetrieveConfiguration(String projectName) throws CoreException {
        
        ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
        // The type id must match the id the plugin declares for its launch configuration type. An
        // unknown id yields a null type, which xFindNanoConfiguration rejects with
        // IllegalArgumentException.
        ILaunchConfigurationType configType = launchManager.getLaunchConfigurationType("NanoJBlendPlugin.launchConfigurationType");
        
        ILaunchConfiguration config = xFindNanoConfiguration(launchManager, configType, projectName);
        
        // A config is created only when none is found, so repeated calls for the same project
        // reuse one saved config rather than adding new ones.
        if (config == null) {
            config = xCreateNanoConfiguration(launchManager, configType, projectName);
        }
        
        return config;
        
    }
    
    //Search a configuration attached to the project. if not exist, return null
    private static ILaunchConfiguration xFindNanoConfiguration(
            ILaunchManager launchManager, 
            ILaunchConfigurationType configType,
            String projectName) throws CoreException{

        // Each argument must be non-null. A null here means the launch config type or project name
        // could not be resolved.
        if (launchManager == null || configType == null || projectName == null){
            throw new IllegalArgumentException("get an illegal argument while launching an application.");
        }
        
        ILaunchConfiguration[] configs = launchManager.getLaunchConfigurations(configType);
        
        // A null array is treated the same as finding no configs.
        if (configs == null){
            return null;
        }
        
        for (int i=0; i < configs.length; i++) {
            ILaunchConfiguration config = configs[i];
            // Configs without a project name read as the default, so no null check is needed
            // before equals. The first match in array order wins if several configs name the same
            // project.
            if (config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, "").equals(projectName)) {
                return config;
            }
        }

        return null;        
        
    }
    
    //Create a config for the project
    private static ILaunchConfiguration xCreateNanoConfiguration(
            ILaunchManager launchManager,
            ILaunchConfigurationType configType,
            String projectName) throws CoreException{
        
        // This is the same argument rule as in xFindNanoConfiguration, because this method is also
        // reachable only through xRetrieveConfiguration.
        if (launchManager == null || configType == null || projectName == null){
            throw new IllegalArgumentException("get an illegal argument while creating an application configuration.");
        }

        // The config name is made unique from the project name, so it cannot clash with an
        // existing config. The null container passed to newInstance stores it locally in workspace
        // metadata.
        ILaunchConfigurationWorkingCopy wc = null;

        //create instance
        wc = configType.newInstance(null, launchManager.generateUniqueLaunchConfigurationNameFrom(projectName));
 
        //set default values
        wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, projectName);
      
        // Saving the working copy stores the config, so later calls to xFindNanoConfiguration
        // return it instead of creating another.
        return (ILaunchConfiguration) wc.doSave();
    }
    

    /**
     * ImageDescriptorより Imageを取り出す
     * 
     * @param imgPath : resource path for the image
     * @return : image
     */
    public static Image zLoadImage(String imgPath){
        
        ImageDescriptor iDescriptor = Activator.getImageDescriptor(imgPath);
        // createImage allocates an SWT image that the caller owns and must dispose. Each call
        // creates a new image.
        Image img = (Image) iDescriptor.createImage();
        
        return img;
    }
    
    /**
     * Logo image file name
     */
    public final static String LOGO_IMAGE_FILENAME="icons/NanoLOGO.png";
}
