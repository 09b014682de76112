/*
 * Maps input-device names to button and joystick configurations, held in three static sets:
 * configures added by callers at run time, configures parsed from a bundled asset file, and
 * configures parsed from a shared file of the same name. loadDefaultConfiguration fills the two
 * file-backed sets through one pull-parser routine, which checks element nesting by depth, builds
 * the button and joystick lists and returns the file's version number. findForInputDeviceName
 * searches the caller set first. It then chooses between the two file sets by their version
 * numbers and the override flag of the default-file entry. The file sets stay null until a load
 * succeeds, so lookups made before loading see only caller configures.
 */
package com.ixrilia.zc.hid.android;

import android.app.Application;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.KeyEvent;

import com.ixrilia.internal.AndroidLibUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 *  Manage which Ixrilia button corresponds to which Android button.
 *  Save the File Version Number when loading configuration file.
 */
public class HidEventConfigureManager {
    private static final String TAG = "HidEventConfigureManager";

    public static final String  DEFAULT_CONFIG_NAME         = "default";

    /** Configure sets that are created from QSApp setting file. */
    private static Set<HidEventConfigure>       qsappConfigures_;   

    /** File Version Number of the qsappConfigures_.
     * Not correct while qsappConfigures_ is null. */
    private static int                          qsappConfiguresFileVersionNumber_;

    /** The configure set that is created from default setting file. */

    private static Set<HidEventConfigure>       defaultConfigures_;

    /** File Version Number of the defaultConfigures_.
     * Not correct while defaultConfigures_ is null. */
    private static int                          defaultConfiguresFileVersionNumber_;

    /** The configure list that user creates. */
    private static final Set<HidEventConfigure> configures_ = Collections.synchronizedSet(new HashSet<HidEventConfigure>());

    /** Unmodifiable set of configures_. */
    private static final Set<HidEventConfigure> configuresProxy_ = Collections.unmodifiableSet(configures_);

    /**
     * Used both as the asset name for the bundled file and as the name passed to
     * getSharedInputFile, so the two file sources always share one name.
     */
    static final String  _DEFAULT_SETTINGS_FILENAME = "IxriliaHIDDefaultSettings.xml";

    // Error levels.
    private static final int    _T_ERR = 0;
    /**
     * _outErr maps these levels to Log.e, Log.w and Log.i; any other level value logs nothing.
     */
    private static final int    _T_WRN = 1;
    private static final int    _T_INF = 2;


    /**
     * HidEventConfigure read from a setting file, with an override flag.
     */
    private static class _OverridableHidEventConfigure extends HidEventConfigure
    {
        /**
         * Starts true, but the constructor always overwrites it with the parsed or default value,
         * so the initializer has no effect on constructed objects.
         */
        private boolean                 EnableOverride = true;
        private Set<String>             DeviceNameSet = null;
        private List<HidButton>         ButtonList = null;
        private List<HidJoystick>       JoystickList = null;
        private int                     DeviceType = 0;

        /**
         * Creates a new HidEventConfigure.
         *
         * @param deviceNameSet    Names of the input devices for this configure.
         * @param deviceType       Device type.
         * @param buttonList       Button list.
         * @param joystickList     Joystick list.
         * @param enableOverride   Overridable flag.
         */
        public _OverridableHidEventConfigure(
                Set<String>             deviceNameSet,
                int                     deviceType,
                List<HidButton>         buttonList,
                List<HidJoystick>       joystickList,
                boolean                 enableOverride)
        {
            // Stores the given references without copying. The getters hand back the very set and
            // lists the parser built, so a change made through a getter shows in the stored
            // configure.
            DeviceNameSet = deviceNameSet;
            ButtonList = buttonList;
            JoystickList = joystickList;
            EnableOverride = enableOverride;
            DeviceType = deviceType;
        }
        

        /**
         * Each getter returns the field set in the constructor; no getter rebuilds or filters its
         * value.
         */
        @Override
        public Set<String> getInputDeviceNameSet() {
            return DeviceNameSet;
        }
        @Override
        public List<HidButton> getButtonList() {
            return ButtonList;
        }
        @Override
        public List<HidJoystick> getJoystickList() {
            return JoystickList;
        }
        @Override
        public int getDeviceType() {
            return DeviceType;
        }


        /**
         * Read only by findForInputDeviceName, and only on the default-file entry when both file
         * sets match the same name and type.
         */
        public boolean isEnableOverride() {
            return EnableOverride;
        }

    };
    
    /** <Internal tag name of configure xml file>. */
    private static final String _TAG_NAME_HIDCONFIGURATIONS   = "HIDConfigurations";
    /**
     * Element and attribute names are compared with String.equals in the parser, so matching is
     * case-sensitive and renaming a constant changes the accepted file format.
     */
    private static final String _TAG_NAME_FILEVERSIONNUMBER   = "FileVersionNumber";
    private static final String _TAG_NAME_HIDDEVICECONFIG     = "HIDDeviceConfig";
    private static final String _TAG_NAME_ENABLEOVERRIDE       = "EnableOverride";
    private static final String _TAG_NAME_DEVICENAME           = "DeviceName";
    private static final String _TAG_PROP_NAME_DEVICETYPE           = "deviceType";
    private static final String _TAG_NAME_BUTTONLIST          = "ButtonList";
    private static final String _TAG_NAME_BUTTON              = "Button";
    private static final String _TAG_NAME_ARCADEBUTTON        = "ArcadeButton";
    private static final String _TAG_NAME_JOYSTICKLIST        = "JoystickList";
    private static final String _TAG_NAME_JOYSTICK            = "Joystick";
    private static final String _TAG_NAME_XAXIS        = "XAxis";
    private static final String _TAG_NAME_YAXIS        = "YAxis";
    private static final String _TAG_PROP_NAME_BUTTONCODE     = "buttonCode";
    private static final String _TAG_PROP_NAME_ANDROIDKEYCODE = "androidKeyCode";
    private static final String _TAG_PROP_NAME_ARCADEKEY      = "arcadeKey";
    private static final String _TAG_PROP_NAME_AXISID         = "axisId";
    private static final String _TAG_PROP_NAME_BUTTONLABEL    = "label";
    private static final String _TAG_PROP_NAME_MIN = "min";
    private static final String _TAG_PROP_NAME_MAX = "max";
    private static final String _TAG_PROP_NAME_FLAT = "flat";
    private static final String _TAG_PROP_NAME_VALUE = "value";

	/**
	 * Keys are the accepted deviceType attribute values. A value not in this map makes the parser
	 * set deviceType to -1, and that entry is dropped at its end tag.
	 */
	private static Map<String, Integer> _DevTypeMap  = new HashMap<String, Integer>();  //device type of xml

    /**
    <HIDConfigurations>
      <FileVersionNumber value="1" />                   Must be greater than 0.
      ↓Loop
      <HIDDeviceConfig deviceType="gamepad">            gamepad, keyboard or arcade. gamepad if omitted.
        <EnableOverride value="true" />                 True if this configuration can be overridden by a setting which has a bigger file version number.
        <DeviceName value="name" />
        <ButtonList>
          ↓Loop
          <Button buttonCode="..." androidKeyCode="..." label="aaa" />
          <ArcadeButton buttonCode="..." arcadeKey="..." label="aaa" />    Only for deviceType="arcade".
        </ButtonList>
        <JoystickList>
          ↓Loop
          <Joystick>
            <XAxis axisId="..." max="1" min="-1" flat="0" />
            <YAxis axisId="..." max="1" min="-1" flat="0" />
          </Joystick>
        </JoystickList>
      </HIDDeviceConfig>
      
    </HIDConfigurations>
    */

    /*
     * initialize
     */
    static {
        // Runs once when the class loads, so the map is filled before any parsing can look it up.
        _DevTypeMap.put("gamepad", HidEventConfigure.DEVICE_TYPE_GAMEPAD);
        _DevTypeMap.put("keyboard", HidEventConfigure.DEVICE_TYPE_KEYBOARD);
        _DevTypeMap.put("arcade", HidEventConfigure.DEVICE_TYPE_ARCADE);
    }

    /**
     * Add configure to manager.
     * @param configure configure object.
     * @exception IllegalArgumentException if 
     *                          configure is null,
     *                          HidEventConfigure.getDeviceType() returns an invalid device type,
     *                          HidEventConfigure.getDeviceType() returns HidEventConfigure.DEVICE_TYPE_GAMEPAD or HidEventConfigure.DEVICE_TYPE_KEYBOARD =>
     *                              HidEventConfigure.getButtonList() returns a list that includes ArcadeButton,
     *                          HidEventConfigure.getDeviceType() returns HidEventConfigure.DEVICE_TYPE_ARCADE =>
     *                              HidEventConfigure.getButtonList() returns a list that includes HidButton(not ArcadeButton),
     *                          or manager already contains same configure.
     */
    public static void addConfigure(HidEventConfigure configure) {

        // A null configure is rejected before any getter is called.
        if(configure == null) throw new IllegalArgumentException("configure is null.");
        
        // The button list is checked against the device type so that arcade and non-arcade buttons
        // never end up mixed in one accepted configure.
        List<HidButton> buttonlist = configure.getButtonList();

        // Example: an arcade configure whose list holds one plain HidButton throws at the first
        // such entry; a gamepad configure with an empty list passes because the loop body never
        // runs.
        switch (configure.getDeviceType()) {
            case HidEventConfigure.DEVICE_TYPE_GAMEPAD: /* FALL THROUGH */
            case HidEventConfigure.DEVICE_TYPE_KEYBOARD: {
                short index = 0;
                for (; index < buttonlist.size(); index++) {
                    if (buttonlist.get(index) instanceof ArcadeButton) {
                        throw new IllegalArgumentException("ArcadeButton class can not be used when deviceType is DEVICE_TYPE_GAMEPAD or DEVICE_TYPE_KEYBOARD.");
                    }
                }
                break;
            }
            case HidEventConfigure.DEVICE_TYPE_ARCADE: {
                short index = 0;
                for (; index < buttonlist.size(); index++) {
                    if (!(buttonlist.get(index) instanceof ArcadeButton)) {
                        throw new IllegalArgumentException("HidButton class can not be used when deviceType is DEVICE_TYPE_ARCADE.");
                    }
                }
                break;
            }
            // Any device type other than the three constants is rejected before the set is
            // touched.
            default: throw new IllegalArgumentException("Device type is invalid.");
        }

        // Set.add returns false when an equal configure is already present, as decided by
        // HidEventConfigure's equals and hashCode. Validation runs first, so a rejected configure
        // is never left in the set.
        if (!configures_.add(configure)) {
            throw new IllegalArgumentException(configure.toString() + " already exists in manager");
        }
    }

    /**
     * Remove configure from manager.
     * Do nothing if the HidEventConfigure Object is already removed.
     * @param configure Configure object.
     * @exception IllegalArgumentException if remove() argument is null
     */
    public static void removeConfigure(HidEventConfigure configure) {
        // Null is rejected explicitly; any other object not in the set is removed silently because
        // Set.remove just returns false.
        if(configure == null) throw new IllegalArgumentException("configure is null.");
        configures_.remove(configure);
    }

    /**
     * Get unmodifiable list of configures.
     * @return list of configures.
     */
    public static Set<HidEventConfigure> getConfigures() {
        // Returns the same view each time; it shows later adds and removes, and any attempt to
        // write through it throws UnsupportedOperationException.
        return configuresProxy_;
    }

    /**
     * Find configure from manager for HidEventConfigure.
     * Do not consider whether ixrilia is connected or not.
     * @param name Selected device name.
     * @param deviceType Device type.
     * @return returns HidEventConfigure object that matches the selected device name and device type, or null if configure was not found.
     * @throws IllegalArgumentException if name is null or deviceType is a invalid value.
     */
    public static HidEventConfigure findForInputDeviceName(String name, int deviceType)
    {
        // Logs every lookup, including invalid arguments, because logging runs before the checks
        // below.
        Log.i(TAG, "findForInputDeviceName(" + name + "," + deviceType + ")" );

        if (name == null) throw new IllegalArgumentException("name is null.");
        // Only the three device-type constants are accepted; anything else throws before any set
        // is searched.
        if (deviceType != HidEventConfigure.DEVICE_TYPE_GAMEPAD && deviceType != HidEventConfigure.DEVICE_TYPE_KEYBOARD && deviceType != HidEventConfigure.DEVICE_TYPE_ARCADE) throw new IllegalArgumentException("deviceType is a invalid value.");
        
        // As user can have their own HidEventConfigure for some device, check it first
        HidEventConfigure configure;
        // A set from Collections.synchronizedSet must be locked by hand while iterating; holding
        // its lock also makes addConfigure and removeConfigure on other threads wait until the
        // search ends.
        synchronized (configures_) {
            // A caller configure wins over both file sets regardless of version numbers or
            // override flags. When several caller configures share the name and type, the one
            // returned depends on HashSet iteration order, which is not defined.
            for (Iterator<HidEventConfigure> cs = configures_.iterator(); (cs.hasNext()); ) {
                configure = cs.next();
                if (configure.getDeviceType() == deviceType) {
                    Log.i(TAG, "configure devicename set = " + configure.getInputDeviceNameSet());
                    Iterator<String> iter= configure.getInputDeviceNameSet().iterator() ;
                    while(iter.hasNext()){
                        String devName = iter.next();
                        Log.i(TAG, "configure devicename = " + devName);
                        if(name.equals(devName) )
                        {
                            Log.i(TAG, "return user configure devicename = " + devName);
                            // Returning here leaves the synchronized block, which releases the
                            // lock.
                            return configure; //contain  such name
                        }
                    }
                }
            }
        }

        // search next QSApp configure and default configure
        HidEventConfigure qsappConfigure = null;
        // Both file sets are searched in full before choosing, so the precedence rule below can
        // compare the two matches.
        HidEventConfigure defaultConfigure = null;
        // The set is null until a load succeeds, and again after a failed load, so this search is
        // skipped in those cases.
        if (qsappConfigures_ != null) {
            // search QSApp configure
            synchronized (qsappConfigures_) {
                for (Iterator<HidEventConfigure> iterator = qsappConfigures_.iterator(); iterator.hasNext();) {
                    configure = iterator.next();
                    if (configure.getDeviceType() == deviceType) {
                        Log.i(TAG, "qsappConfigure devicename set = " + configure.getInputDeviceNameSet());
                        Iterator<String> iter= configure.getInputDeviceNameSet().iterator() ;
                        while(iter.hasNext()){
                            String devName = iter.next();
                            Log.i(TAG, "qsappConfigure devicename = " + devName);
                            if(name.equals(devName) )
                            {
                                qsappConfigure = configure;
                                Log.i(TAG, "match qsappConfigure devicename = " + devName);
                                // This break only leaves the name loop; the null check just after
                                // it is what stops the outer loop over configures.
                                break; //break from while loop
                            }
                        }
                        if (qsappConfigure != null)
                        {
                            break; //break from while iterator loop
                        }
                    }
                }
            }
        }
        // Same search pattern as above, over the entries parsed from the bundled asset file.
        if (defaultConfigures_ != null) {
            // search default configure
            synchronized (defaultConfigures_) {
                for (Iterator<HidEventConfigure> iterator = defaultConfigures_.iterator(); iterator.hasNext();) {
                    configure = iterator.next();
                    if (configure.getDeviceType() == deviceType) {
                        Log.i(TAG, "defaultConfigure devicename set = " + configure.getInputDeviceNameSet());
                        Iterator<String> iter= configure.getInputDeviceNameSet().iterator() ;
                        while(iter.hasNext()){
                            String devName = iter.next();
                            Log.i(TAG, "defaultConfigure devicename = " + devName);
                            if(name.equals(devName) )
                            {
                                defaultConfigure = configure;
                                Log.i(TAG, "match defaultConfigure devicename = " + devName);
                                break; //break from while loop
                            }
                        }
                        if (defaultConfigure != null)
                        {
                            break; //break from while iterator loop
                        }
                    }
                }
            }
        }

        // both QSApp configure and default configure are found
        if (qsappConfigure != null && defaultConfigure != null) {
            // case1 QSApp version is new and default configure is overridable -> return QSApp
            if (qsappConfiguresFileVersionNumber_ > defaultConfiguresFileVersionNumber_
                  && defaultConfigure instanceof _OverridableHidEventConfigure
                  && ((_OverridableHidEventConfigure)defaultConfigure).isEnableOverride()) {
                // The shared-file entry is chosen only when its file version is strictly greater
                // and the default entry allows override. Example: default version 3 with
                // EnableOverride true and shared version 5 returns the shared entry; shared
                // version 3 returns the default entry.
                Log.i(TAG, "return QSApp configure because QSApp's version is new and override is enabled");
                configure = qsappConfigure;
            } else {
                // case2 default disabled or QSApp version is older -> return default
                Log.i(TAG, "return default configure because QSApp's version is old or override is disabled.");
                // Also reached when the default entry has EnableOverride false, whatever the
                // versions; a shared file without FileVersionNumber is stored as -1 and so never
                // outranks a default file that has one.
                configure = defaultConfigure;
            }
        } else if (qsappConfigure != null) {
            // case3 only QSApp configure is found -> return QSApp
            Log.i(TAG, "return QSApp configure.");
            // With no default match, the shared-file entry is returned regardless of its version
            // or override setting.
            configure = qsappConfigure;
        } else if (defaultConfigure != null) {
            // only default configure is found -> return default
            Log.i(TAG, "return default configure.");
            configure = defaultConfigure;
        } else {
            // nothing is found -> return null
            Log.i(TAG, "DeviceName (" + name + "," + deviceType + ") not found. return null.");
            // Null is also the result when neither file set has been loaded and no caller
            // configure matches.
            configure = null;
        }
        return configure;
    }

    /**
     * Find configure from manager for HidEventConfigure.
     * Do not consider whether ixrilia is connected or not.
     * @param name Selected device name.
     * @return returns HidEventConfigure object that matches the selected device name, or null if configure was not found.
     * @throws IllegalArgumentException if name is null.
     */
    public static HidEventConfigure findForInputDeviceName(String name)
    {
        // Searches gamepad configures only; keyboard and arcade entries need the two-argument
        // form.
        return findForInputDeviceName(name, HidEventConfigure.DEVICE_TYPE_GAMEPAD);
    }
    
    /**
     * Load configuration from default setting file and QSApp setting file.
     * Load default setting file only once in an execution time.
     * Returned TRUE if load was successful.
     * @return TRUE if load was successful.
     */
    public static boolean loadDefaultConfiguration()
    {
        // The results are assigned separately, so the shared-file load runs even when the asset
        // load fails.
        boolean f1, f2;
        f1 = _loadDefaultConfigurationFromSettingFile();
        f2 = _loadConfigurationFromQSApp();
        // True only when both loads report success; a loader whose set is already in place returns
        // true without reading again.
        return f1 && f2;
    }
    
    private static boolean _loadDefaultConfigurationFromSettingFile() {
        Log.i(TAG, "Load default configuration from setting file.");
        // A successful load leaves the set non-null, so later calls return here at once. A failed
        // load resets the set to null, so the next call tries again.
        if (defaultConfigures_ != null) {
            return true;           // Do nothing if setting file has already been loaded by once.
        }
        // The set is created before parsing so the parser can fill it in place; it is a
        // synchronized set because findForInputDeviceName locks it while iterating.
        defaultConfigures_= Collections.synchronizedSet(new HashSet<HidEventConfigure>());
        boolean f = true;
        // Stays 0 when the read fails before the parser returns, matching the version stored on
        // failure.
        int fileVersionNumber = 0;
        
        // ファイルを開く.
        InputStream is = null;
        try{
            // The asset is read through the application's resources; without an application object
            // the load ends here with false.
            Application appcontext = AndroidLibUtil.getApplication();
            if(appcontext == null){
                Log.e(TAG, "appcontext is null");
                return false;
            }
            // AssetManager.open throws an IOException when the asset does not exist, which the
            // first catch reports as a load error.
            AssetManager am = appcontext.getResources().getAssets();
            is = am.open(_DEFAULT_SETTINGS_FILENAME);

            // The parser returns -1 when the file has no FileVersionNumber or no parser could be
            // created; both still count as success here, so -1 can become the stored version.
            fileVersionNumber = _loadConfigurationFromInputStream(defaultConfigures_, is);
        }catch(IOException e){
            e.printStackTrace();
            f = false;
            _outErr(_T_ERR,null,null,null,"Default configuration file load error.");
        }catch(IllegalArgumentException e){
            // The parser throws IllegalArgumentException for a null set or stream; here it is
            // reported as a failed load rather than passed on to the caller.
            e.printStackTrace();
            f = false;
            _outErr(_T_ERR,null,null,null,"Default configuration file open error.");
        } finally{
            // The stream is closed on every path once it was opened; a failure while closing is
            // only printed and does not change the result.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!f) {
            // Dropping entries parsed before the error keeps partial data out of lookups and lets
            // the next call retry the whole file.
            defaultConfigures_ = null;          // Erases if load fails.
            defaultConfiguresFileVersionNumber_ = 0;
        } else {
            // Example: a file with FileVersionNumber value="2" that parses without error stores 2
            // here for the precedence check in findForInputDeviceName.
            defaultConfiguresFileVersionNumber_ = fileVersionNumber;
        }
        
        return f;
    }

    /**
     * Load configuration from the setting file shared by QSApp.
     * @return TRUE if load is successful, FALSE if any error occurred.
     */
    private static boolean _loadConfigurationFromQSApp()
    {
        Log.i(TAG, "Load configuration from QSApp.");
        // Same once-only rule as the asset loader: a set already in place means an earlier load
        // succeeded.
        if (qsappConfigures_ != null) {
            return true;           // Do nothing if setting file has already been loaded by once.
        }
        // Created before reading so the parser adds entries straight into the set that lookups
        // will search.
        qsappConfigures_=Collections.synchronizedSet(new HashSet<HidEventConfigure>());
        boolean f = true;
        int fileVersionNumber = 0;
        
        InputStream is = null;
        try{
            is = AndroidLibUtil.getSharedInputFile(_DEFAULT_SETTINGS_FILENAME);          // Use default settings file name.
            // A null stream means the shared file could not be opened; it counts as a failed load
            // and resets the set below.
            if(is != null)
            {
                // Entries are added at each HIDDeviceConfig end tag, so an error later in the file
                // leaves earlier entries in the set until the reset below.
                fileVersionNumber = _loadConfigurationFromInputStream(qsappConfigures_, is);
            }
            else
            {
                f = false;
                _outErr(_T_ERR,null,null,null,"loadConfigurationFromQSApp() Get InputStream failed.");
            }
        } catch (IOException e) {
            e.printStackTrace();
            f = false;
            _outErr(_T_ERR,null,null,null,"Configuration file of QSApp load error.");
        } finally{
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!f) {
            // Resetting to null makes lookups skip this source and lets the next
            // loadDefaultConfiguration call try again.
            qsappConfigures_ = null;          // Erases if load fails.
            qsappConfiguresFileVersionNumber_ = 0;
        } else {
            // The version stored here is compared against defaultConfiguresFileVersionNumber_
            // whenever both sources match a device.
            qsappConfiguresFileVersionNumber_ = fileVersionNumber;
        }
        
        return f;
    }

    /**
     * Add the HidEventConfigures read from InputStream to the set of configures_.
     * @param is InputStream to read.
     * @exception IOException Load failed or an error occurred during the XML parsing.
     * @exception IllegalArgumentException if is is null.
     */
    public static void loadConfigurationFromInputStream(InputStream is) throws IOException
    {
        try {
            // Entries go into the caller set configures_ as override-capable configures, and the
            // returned version number is discarded. Unlike addConfigure, an entry equal to one
            // already present is skipped without error, since the parser ignores the result of
            // Set.add. Entries parsed before an error stay in configures_.
            _loadConfigurationFromInputStream(configures_, is);
        } catch(IOException e){
            // Both catches rethrow the same exception object, so callers see exactly what the
            // parser threw.
            throw e;
        } catch(IllegalArgumentException e){
            throw e;
        }
    }

    /**
     * Read configures from InputStream and add them to the set.
     * @param configureSet Set to add the read configures to.
     * @param is Stream of InputStream to read.
     * @return Returns file version number, or -1 if the file has none or no XML parser can be used.
     * @exception IOException Load failed or an error occurred during the XML parsing.
     * @exception IllegalArgumentException if configureSet or is is null.
     */
    private static int _loadConfigurationFromInputStream(Set<HidEventConfigure> configureSet, InputStream is) throws IOException
    {
        // Checked first, so neither the parser nor the set is touched for null input.
        if((configureSet == null)||(is == null))
        {
            throw new IllegalArgumentException();
        }
		//File version error.
		int fileVersionNumber = -1;
        
        XmlPullParser xmlParser;
        try {
            // If no parser can be created, the stream is never read and nothing is logged; the -1
            // returned looks the same to callers as a file without FileVersionNumber.
            xmlParser = XmlPullParserFactory.newInstance().newPullParser();
        } catch (XmlPullParserException e1) {
            //XML Parser Error.
            return -1;
        }
		try {
			// A null encoding lets the pull parser work out the encoding from the stream itself.
			xmlParser.setInput(is, null);
		} catch (XmlPullParserException e1) {
			//XML Parser Error.
			return -1;
		}

        // Device names (with their device type) already read from this stream.
        Set<String> loadedDeviceNames = Collections.synchronizedSet(new HashSet<String>());
        
        try {
            // The loop below is a state machine over pull-parser events: the boolean flags record
            // which element is open, and the depth checks reject elements placed at the wrong
            // level.
            int xmlEvtType = xmlParser.getEventType();
            // While ignoreELement is true, start tags are only logged and skipped; ignoreDepth and
            // ignoreTagName identify the end tag that ends skipping.
            boolean ignoreELement = false;
            int ignoreDepth = 0;
            // True only between the start and end tags of the root element; FileVersionNumber and
            // HIDDeviceConfig need it.
            boolean configurations = false;
            // True while inside a HIDDeviceConfig; every child element of the entry requires it.
            boolean deviceNameChk = false;
            // Holds 2 while inside an entry, so entry children sit at depth 3, Button,
            // ArcadeButton and Joystick at 4, and XAxis and YAxis at 5.
            int deviceConfigDepth = 0;
            boolean buttonListChk = false;
            boolean buttonChk = false;
            boolean joystickListChk = false;
            boolean joystickChk = false;
            boolean joystickXaxisChk = false;
            boolean joystickYaxisChk = false;
            Set<String> deviceNameSet = null;
            List<HidButton> buttonList = null;
            List<HidJoystick> joystickList = null;
            // Stays true for an entry without EnableOverride, so entries are overridable unless
            // the file says otherwise.
            boolean enableOverride = true;      // Initialized with default value is TRUE.
            boolean overrideChk = false;
            // Gamepad when the attribute is missing; -1 when the attribute names an unknown type.
            int deviceType = HidEventConfigure.DEVICE_TYPE_GAMEPAD;
            // These counters only number the log lines; they are not stored in any button or
            // joystick.
            int buttonId = 0;
            int joystickId = 0;

            //Button
            int buttonCode=0;
            // These values outlive one Button element and are filled at its start tag and used at
            // its end tag; -1 marks a name that could not be resolved.
            int androidKeyCode=0;
            String label = null;
            //ArcadeButton
            int arcadeButton=0;
            //Joystick
            int xaxisId = -1;
            // Defaults used when a Joystick lacks an axis element; they are reset at each Joystick
            // start so one joystick's values never leak into the next.
            float xmax = 1.0f;
            float xmin = -1.0f;
            float xflat = 0.0f;
            int yaxisId = -1;
            float ymax = 1.0f;
            float ymin = -1.0f;
            float yflat = 0.0f;
            
            // for Tag Name
            String tagName =null;
            String ignoreTagName = null;

            // One pass over the whole document; any thrown exception ends the pass and is turned
            // into an IOException by the catches at the end.
            while(xmlEvtType != XmlPullParser.END_DOCUMENT){
                if((xmlEvtType == XmlPullParser.START_TAG)){
                    tagName = xmlParser.getName();
                    // Inside a skipped element every start tag is ignored, known names included,
                    // so a known element nested in an unknown one has no effect.
                    if (ignoreELement) {
                        // Skip if invalid element is found or nested.
                        _outErr(_T_WRN, xmlParser.getPositionDescription(), tagName, null, "Element is skipped.");
                    } else {
                        // Verify that the required element is found.
                        if(tagName.equals(_TAG_NAME_HIDCONFIGURATIONS)){
                        // <HIDConfigurations>
                            if(xmlParser.getDepth() != 1){
                                // Depth 1 is the document root, so HIDConfigurations nested
                                // anywhere else aborts the load.
                                _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_HIDCONFIGURATIONS,null,"Element depth error.");
                                throw new Exception();
                            }
                            // Opening the root enables FileVersionNumber and HIDDeviceConfig at
                            // depth 2.
                            configurations = true;

                        } else if (tagName.equals(_TAG_NAME_FILEVERSIONNUMBER)) {
                        // <FileVersionNumber>
                            if (configurations && xmlParser.getDepth() == 2) {
                                // fileVersionNumber is still -1 until the first FileVersionNumber
                                // is read, so a second one is reported as a duplicate.
                                if (fileVersionNumber != -1) {
                                    _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_FILEVERSIONNUMBER, null, "Duplication.");
                                    throw new Exception();
                                }
                            } else {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_FILEVERSIONNUMBER, null, "Element depth error.");
                                throw new Exception();
                            }
                            // A missing value attribute yields null here and is handled by the
                            // number check below.
                            String version = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_VALUE);
                            try {
                                // Integer.valueOf throws NumberFormatException for null as well as
                                // for text that is not a number, so a missing attribute is
                                // reported as "null" not a number.
                                fileVersionNumber = Integer.valueOf(version);
                            } catch (NumberFormatException e) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_FILEVERSIONNUMBER, _TAG_PROP_NAME_VALUE, "\"" + version + "\" is not a number.");
                                throw new Exception();
                            }
                            // Zero and negative values abort the load, so a file that parses has a
                            // version of either -1, when the element is missing, or 1 and above.
                            if (fileVersionNumber <= 0) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_FILEVERSIONNUMBER, _TAG_PROP_NAME_VALUE, "\"" + version + "\" is less than 0.");
                                throw new Exception();
                            }

                        } else if(tagName.equals(_TAG_NAME_HIDDEVICECONFIG)){
                        // <HIDDeviceConfig>
                            if(configurations != true || xmlParser.getDepth() != 2){
                                _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_HIDDEVICECONFIG,null,"Element depth error.");
                                throw new Exception();
                            }
                            // Recorded so the child, button and axis checks can compare against
                            // fixed offsets from the entry's depth.
                            deviceConfigDepth = xmlParser.getDepth();

                            // deviceType is optional; an unknown value is marked as -1.
                            String type = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_DEVICETYPE);
                            // Example: deviceType="keyboard" maps to the keyboard constant, while
                            // an unmapped value gives -1. That entry's children are still parsed
                            // and checked, but the entry is dropped at its end tag.
                            if (type != null) {
                                if (_DevTypeMap.get(type) != null) {
                                    deviceType = _DevTypeMap.get(type);
                                } else {
                                    deviceType = -1;
                                }
                            } else {
                                deviceType = HidEventConfigure.DEVICE_TYPE_GAMEPAD;
                            }
                            // Per-entry state is reset here so values from an earlier entry cannot
                            // carry over.
                            deviceNameSet = null;
                            deviceNameChk = true;
                            overrideChk = false;
                            buttonList = null;
                            joystickList = null;
                            enableOverride = true;

                        } else if (tagName.equals(_TAG_NAME_ENABLEOVERRIDE)) {
                        // <EnableOverride>
                            if (deviceNameChk != true || xmlParser.getDepth() != (deviceConfigDepth + 1)) {
                                // EnableOverride must be a direct child of an open
                                // HIDDeviceConfig.
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_ENABLEOVERRIDE, null ,"Element depth error.");
                                throw new Exception();
                            }
                            if (overrideChk) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_ENABLEOVERRIDE, null ,"Duplication.");
                                throw new Exception();
                            }
                            String override = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_VALUE);
                            if (override == null) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_ENABLEOVERRIDE, _TAG_PROP_NAME_VALUE, "not found.");
                                throw new Exception();
                            }
                            // Boolean.valueOf returns true only for "true" in any letter case; any
                            // other text, such as "yes" or "1", gives false.
                            enableOverride = Boolean.valueOf(override);
                            // Marks the flag as set for this entry so a second EnableOverride is
                            // rejected as a duplicate.
                            overrideChk = true;

                        } else if(tagName.equals(_TAG_NAME_DEVICENAME)){
                        // <DeviceName>
                            if((deviceNameChk != true) || (xmlParser.getDepth() !=  (deviceConfigDepth + 1)))
                            {
                                _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_DEVICENAME,null,"Element depth error.");
                                throw new Exception();
                            }
                            String deviceName = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_VALUE);
                            if (deviceName == null) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_DEVICENAME, _TAG_PROP_NAME_VALUE, "not found.");
                                throw new Exception();
                            }
                            // The key joins name and type, so a name can be listed once per device
                            // type in a stream. Example: "Pad" in two gamepad entries keeps only
                            // the first; "Pad" in a gamepad entry and in a keyboard entry is kept
                            // in both.
                            if (loadedDeviceNames.add(deviceName + ";deviceType=" + deviceType)) {
                                if (deviceNameSet == null) {
                                    deviceNameSet = new HashSet<String>();
                                }
                                if (!deviceNameSet.add(deviceName)) {
                                    _outErr(_T_WRN, xmlParser.getPositionDescription(), _TAG_NAME_DEVICENAME, _TAG_PROP_NAME_VALUE, "Device name \"" + deviceName + "\" repeated. Ignore.");
                                }
                            } else {
                                // A repeated name is only a warning; the entry keeps its other
                                // names and is still added if at least one name remains.
                                _outErr(_T_WRN, xmlParser.getPositionDescription(), _TAG_NAME_DEVICENAME, _TAG_PROP_NAME_VALUE, "Device name \"" + deviceName + "\" repeated. Ignore.");
                            }
                            
                        } else if (tagName.equals(_TAG_NAME_BUTTONLIST)) {
                        // <ButtonList>
                            if (deviceNameChk != true || xmlParser.getDepth() != (deviceConfigDepth + 1)) {
                                _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_BUTTONLIST,null ,"Element depth error.");
                                throw new Exception();
                            }
                            
                            // buttonList is null at the start of each entry, so a second
                            // ButtonList inside the same entry aborts the load.
                            if(buttonList == null){
                                buttonList = new ArrayList<HidButton>();
                                buttonListChk = true;
                                buttonId = 0;
                            } else {
                                _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_BUTTONLIST,null ,"Duplication.");
                                throw new Exception();
                            }
                            
                        } else if (tagName.equals(_TAG_NAME_BUTTON)) {
                        // <Button>
                            if (buttonListChk != true || xmlParser.getDepth() != (deviceConfigDepth + 2)) {
                                _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_BUTTON,null ,"Element depth error.");
                                throw new Exception();
                            }
                            
                            // Plain Button elements are refused in arcade entries, mirroring the
                            // check in addConfigure.
                            if (deviceType == HidEventConfigure.DEVICE_TYPE_ARCADE) {
                                _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_BUTTON,null ,"This element cannot be used for this device type.");
                                throw new Exception();
                            }

                            String codeName = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_BUTTONCODE);
                            if (codeName == null) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_BUTTON, _TAG_PROP_NAME_BUTTONCODE, "not found.");
                                throw new Exception();
                            }
                            try {
                                // The attribute holds the name of a public static int field of
                                // ButtonEvent; getInt(null) reads that static field's value by
                                // reflection.
                                Field field = Class.forName("com.ixrilia.zc.event.ButtonEvent").getField(codeName);
                                buttonCode = field.getInt(null);
                            } catch (NoSuchFieldException e) {
                                // An unknown name is only a warning; the button is still built,
                                // with code 0, when its end tag is reached.
                                _outErr(_T_WRN, xmlParser.getPositionDescription(), _TAG_NAME_BUTTON, _TAG_PROP_NAME_BUTTONCODE, "\"" + codeName + "\" cannot be used. This button code is not valid on this Ixrilia SDK.");
                                // -1 marks the button as invalid, so its key code is not looked up.
                                androidKeyCode = -1;
                                buttonCode = -1;
                            } catch (ClassNotFoundException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                                // Any other reflection failure aborts the whole file instead of
                                // just skipping this button.
                                e.printStackTrace();
                                throw new Exception();
                            }

                            String keyCodeName = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_ANDROIDKEYCODE);
                            if (keyCodeName == null) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_BUTTON, _TAG_PROP_NAME_ANDROIDKEYCODE, "not found.");
                                throw new Exception();
                            }
                            try {
                                Field field = Class.forName("android.view.KeyEvent").getField(keyCodeName);
                                // The key code is left at -1 when the button code was invalid; the
                                // end tag then substitutes a key code beyond every defined one.
                                if (androidKeyCode != -1) {
                                    androidKeyCode = field.getInt(null);
                                }
                            } catch (NoSuchFieldException e) {
                                // An unknown key name on this platform version is a warning, and
                                // the end tag then substitutes an out-of-range key code.
                                _outErr(_T_WRN, xmlParser.getPositionDescription(), _TAG_NAME_BUTTON, _TAG_PROP_NAME_ANDROIDKEYCODE, "\"" + keyCodeName + "\" cannot be used. This key code is not valid on this device.");
                                androidKeyCode = -1;
                            } catch (ClassNotFoundException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                                e.printStackTrace();
                                throw new Exception();
                            }

                            // The label is optional and null when absent; text inside the element
                            // replaces it.
                            label = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_BUTTONLABEL);
                            // Tells the end tag to build the button and lets text events set the
                            // label only while this element is open.
                            buttonChk = true;

                        } else if (tagName.equals(_TAG_NAME_ARCADEBUTTON)) {
                        // <ArcadeButton>
                            if (buttonListChk != true || xmlParser.getDepth() != (deviceConfigDepth + 2)) {
                                _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_ARCADEBUTTON,null ,"Element depth error.");
                                throw new Exception();
                            }

                            // ArcadeButton is accepted only in arcade entries, so the two button
                            // kinds never mix in one parsed list.
                            if (deviceType != HidEventConfigure.DEVICE_TYPE_ARCADE) {
                                _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_ARCADEBUTTON,null ,"This element cannot be used for this device type.");
                                throw new Exception();
                            }

                            String codeName = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_BUTTONCODE);
                            if (codeName == null) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_ARCADEBUTTON, _TAG_PROP_NAME_BUTTONCODE, "not found.");
                                throw new Exception();
                            }
                            try {
                                Field field = Class.forName("com.ixrilia.zc.event.ButtonEvent").getField(codeName);
                                buttonCode = field.getInt(null);
                            } catch (NoSuchFieldException e) {
                                _outErr(_T_WRN, xmlParser.getPositionDescription(), _TAG_NAME_ARCADEBUTTON, _TAG_PROP_NAME_BUTTONCODE, "\"" + codeName + "\" cannot be used. This button code is not valid on this Ixrilia SDK.");
                                // -1 marks the button as invalid, so its arcade key is not looked up.
                                arcadeButton = -1;
                                buttonCode = -1;
                            } catch (ClassNotFoundException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                                e.printStackTrace();
                                throw new Exception();
                            }

                            String arcadeKeyName = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_ARCADEKEY);
                            if (arcadeKeyName == null) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_ARCADEBUTTON, _TAG_PROP_NAME_ARCADEKEY, "not found.");
                                throw new Exception();
                            }
                            try {
                                // Arcade key names are resolved against public static int fields
                                // of ArcadeButton; the lookup is skipped when the button code was
                                // already invalid.
                                Field field = Class.forName("com.ixrilia.zc.hid.android.ArcadeButton").getField(arcadeKeyName);
                                if (arcadeButton != -1) {
                                    arcadeButton = field.getInt(null);
                                }
                            } catch (NoSuchFieldException e) {
                                _outErr(_T_WRN, xmlParser.getPositionDescription(), _TAG_NAME_ARCADEBUTTON, _TAG_PROP_NAME_ARCADEKEY, "\"" + arcadeKeyName + "\" cannot be used. This Arcade Key code is not valid on this Ixrilia SDK.");
                                arcadeButton = -1;
                            } catch (ClassNotFoundException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                                e.printStackTrace();
                                throw new Exception();
                            }

                            // Same optional-label rule as Button: null when absent, replaced by
                            // any text inside the element.
                            label = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_BUTTONLABEL);
                            buttonChk = true;

                        } else if(tagName.equals(_TAG_NAME_JOYSTICKLIST)){
                        // <JoystickList>
                            if (deviceNameChk != true || xmlParser.getDepth() != (deviceConfigDepth + 1)) {
                                _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_JOYSTICKLIST,null ,"Element depth error.");
                                throw new Exception();
                            }
                            
                            // joystickList is null at the start of each entry, so a second
                            // JoystickList inside the same entry aborts the load.
                            if(joystickList == null){
                                joystickList = new ArrayList<HidJoystick>();
                                joystickListChk = true;
                                joystickId = 0;
                            } else {
                                _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_JOYSTICKLIST,null ,"Duplication.");
                                throw new Exception();
                            }
                        
                        } else if(tagName.equals(_TAG_NAME_JOYSTICK)){
                        // <Joystick>
                            if (joystickListChk != true || xmlParser.getDepth() != (deviceConfigDepth + 2)) {
                                _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_JOYSTICK,null ,"Element depth error.");
                                throw new Exception();
                            } else {
                                // Resets both axes to their defaults so a joystick without an
                                // XAxis or YAxis gets -1 ids and the default range.
                                joystickChk = true;
                                xaxisId = -1;
                                xmax = 1.0f;
                                xmin = -1.0f;
                                xflat = 0.0f;
                                yaxisId = -1;
                                ymax = 1.0f;
                                ymin = -1.0f;
                                yflat = 0.0f;
                                joystickXaxisChk = false;
                                joystickYaxisChk = false;
                            }
                        
                        } else if(tagName.equals(_TAG_NAME_XAXIS)){
                            // <XAxis>
                            if(joystickChk != true || xmlParser.getDepth() != (deviceConfigDepth + 3)){
                                _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_XAXIS,null,"Element depth error.");
                                throw new Exception();
                            } else {
                                // The flag is set at the XAxis end tag, so a second XAxis in the
                                // same Joystick is rejected.
                                if (joystickXaxisChk) {//check duplication
                                    _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_XAXIS,null,"Duplication.");
                                    throw new Exception();
                                }
                            }

                            String axisName = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_AXISID);
                            if (axisName == null) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_XAXIS, _TAG_PROP_NAME_AXISID, "not found.");
                                throw new Exception();
                            }
                            try {
                                // Axis names are resolved against public static int fields of
                                // MotionEvent; an unknown name is a warning and leaves the id at
                                // -1.
                                Field field = Class.forName("android.view.MotionEvent").getField(axisName);
                                xaxisId = field.getInt(null);
                            } catch (NoSuchFieldException e) {
                                _outErr(_T_WRN, xmlParser.getPositionDescription(), _TAG_NAME_XAXIS, _TAG_PROP_NAME_AXISID, "\"" + axisName + "\" cannot be used. This axis id is not valid on this device.");
                                xaxisId = -1;
                            } catch (ClassNotFoundException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                                e.printStackTrace();
                                throw new Exception();
                            }

                            String max = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_MAX);
                            if (max == null) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_XAXIS, _TAG_PROP_NAME_MAX, "not found.");
                                throw new Exception();
                            }
                            try {
                                // Float.valueOf accepts forms such as "-1" or "0.5"; the value is
                                // stored as given.
                                xmax = Float.valueOf(max);
                            } catch (NumberFormatException e) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_XAXIS, _TAG_PROP_NAME_MAX, "\"" + max + "\" is not a number.");
                                throw new Exception();
                            }

                            String min = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_MIN);
                            if (min == null) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_XAXIS, _TAG_PROP_NAME_MIN, "not found.");
                                throw new Exception();
                            }
                            try {
                                xmin = Float.valueOf(min);
                            } catch (NumberFormatException e) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_XAXIS, _TAG_PROP_NAME_MIN, "\"" + min + "\" is not a number.");
                                throw new Exception();
                            }

                            String flat = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_FLAT);
                            if (flat == null) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_XAXIS, _TAG_PROP_NAME_FLAT, "not found.");
                                throw new Exception();
                            }
                            try {
                                xflat = Float.valueOf(flat);
                            } catch (NumberFormatException e) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_XAXIS, _TAG_PROP_NAME_FLAT, "\"" + flat + "\" is not a number.");
                                throw new Exception();
                            }
                            
                        } else if(tagName.equals(_TAG_NAME_YAXIS)){
                            // <YAxis>
                            if(joystickChk != true || xmlParser.getDepth() != (deviceConfigDepth + 3)){
                                _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_YAXIS,null,"Element depth error.");
                                throw new Exception();
                            } else {
                                if (joystickYaxisChk) {
                                    //check duplication
                                    _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_YAXIS,null,"Duplication.");
                                    throw new Exception();
                                }
                            }

                            // YAxis follows exactly the same rules as XAxis, writing the y fields
                            // instead.
                            String axisName = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_AXISID);
                            if (axisName == null) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_YAXIS, _TAG_PROP_NAME_AXISID, "not found.");
                                throw new Exception();
                            }
                            try {
                                Field field = Class.forName("android.view.MotionEvent").getField(axisName);
                                yaxisId = field.getInt(null);
                            } catch (NoSuchFieldException e) {
                                _outErr(_T_WRN, xmlParser.getPositionDescription(), _TAG_NAME_YAXIS, _TAG_PROP_NAME_AXISID, "\"" + axisName + "\" cannot be used. This axis id is not valid on this device.");
                                yaxisId = -1;
                            } catch (ClassNotFoundException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
                                e.printStackTrace();
                                throw new Exception();
                            }

                            String max = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_MAX);
                            if (max == null) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_YAXIS, _TAG_PROP_NAME_MAX, "not found.");
                                throw new Exception();
                            }
                            try {
                                ymax = Float.valueOf(max);
                            } catch (NumberFormatException e) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_YAXIS, _TAG_PROP_NAME_MAX, "\"" + max + "\" is not a number.");
                                throw new Exception();
                            }

                            String min = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_MIN);
                            if (min == null) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_YAXIS, _TAG_PROP_NAME_MIN, "not found.");
                                throw new Exception();
                            }
                            try {
                                ymin = Float.valueOf(min);
                            } catch (NumberFormatException e) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_YAXIS, _TAG_PROP_NAME_MIN, "\"" + min + "\" is not a number.");
                                throw new Exception();
                            }

                            String flat = xmlParser.getAttributeValue(null, _TAG_PROP_NAME_FLAT);
                            if (flat == null) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_YAXIS, _TAG_PROP_NAME_FLAT, "not found.");
                                throw new Exception();
                            }
                            try {
                                yflat = Float.valueOf(flat);
                            } catch (NumberFormatException e) {
                                _outErr(_T_ERR, xmlParser.getPositionDescription(), _TAG_NAME_YAXIS, _TAG_PROP_NAME_FLAT, "\"" + flat + "\" is not a number.");
                                throw new Exception();
                            }

                        } else {
                            //Unknown tag name.
                            _outErr(_T_WRN, xmlParser.getPositionDescription(), tagName, null, "Unknown tag name.");
                            // An unknown element starts skipping; its depth and name are recorded
                            // so skipping ends at its own end tag.
                            ignoreDepth = xmlParser.getDepth();
                            ignoreTagName = tagName;
                            ignoreELement = true;
                        }
                    }
            }else if((xmlEvtType == XmlPullParser.END_TAG)){
                // End tags update the open-element flags and build buttons, joysticks and entries
                // from the values gathered at their start tags.
                tagName = xmlParser.getName();
                if (ignoreELement) {
                    // Start enabling when reach the end tag of the skipped element.
                    if (tagName.equals(ignoreTagName) && xmlParser.getDepth() == ignoreDepth) {
                        // Both name and depth must match, so an unknown element nested inside
                        // another with the same name does not end skipping early.
                        ignoreTagName = null;
                        ignoreELement = false;
                        ignoreDepth = 0;
                    }

                } else {
                
                    if (tagName.equals(_TAG_NAME_HIDCONFIGURATIONS)) {
                        // An end tag for the root without a matching start tag aborts the load.
                        if (!configurations) {
                            _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_HIDCONFIGURATIONS,null,"Element depth error.");
                            throw new Exception();
                        }
                        configurations = false;

                    } else if (tagName.equals(_TAG_NAME_FILEVERSIONNUMBER)) {

                    } else if (tagName.equals(_TAG_NAME_HIDDEVICECONFIG)) {
                        // The end tag must close the entry opened at deviceConfigDepth; any
                        // mismatch aborts the load.
                        if (deviceNameChk != true || xmlParser.getDepth() != deviceConfigDepth) {
                            _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_HIDDEVICECONFIG,null,"Element depth error.");
                            throw new Exception();
                        }
                        // Entries without a usable device name or with an unknown type are dropped
                        // with a warning, and parsing goes on with the next entry.
                        if (deviceNameSet == null || deviceNameSet.size() == 0) {
                            _outErr(_T_WRN,xmlParser.getPositionDescription(),_TAG_NAME_HIDDEVICECONFIG,null,"This <HIDDeviceConfig> entry does not have a valid device name. Ignore this entry.");
                        } else if (deviceType == -1) {
                            _outErr(_T_WRN,xmlParser.getPositionDescription(),_TAG_NAME_HIDDEVICECONFIG,null,"deviceType is invalid. Ignore this entry.");
                        } else {
                            // Missing lists become empty lists, so getters on parsed configures
                            // never return null lists. The result of Set.add is not checked, so an
                            // entry equal to one already in the set is dropped silently.
                            if (buttonList == null) {
                                buttonList = new ArrayList<HidButton>();
                            }
                            if (joystickList == null) {
                                joystickList = new ArrayList<HidJoystick>();
                            }
                            //-------------------------------
                            //Add HidEventConfigure
                            configureSet.add(new _OverridableHidEventConfigure(deviceNameSet, deviceType, buttonList, joystickList, enableOverride));
                            Log.i(TAG, "<HIDDeviceConfig deviceType=" + deviceType + "> <" + _TAG_NAME_DEVICENAME + "> = " + deviceNameSet
                                    + ", <" + _TAG_NAME_BUTTONLIST + "> size = " + buttonList.size()
                                    + ", <" + _TAG_NAME_JOYSTICKLIST + "> size = " + joystickList.size()
                                    + ", <" + _TAG_NAME_ENABLEOVERRIDE + "> = " + enableOverride);
                        }
                        
                        //-------------------------------
                        //Initialize variables of configure.
                        deviceType = HidEventConfigure.DEVICE_TYPE_GAMEPAD;
                        // Resetting deviceNameChk ends the entry, so children appearing before the
                        // next HIDDeviceConfig fail their checks.
                        deviceConfigDepth = 0;
                        deviceNameSet = null;
                        deviceNameChk = false;
                        buttonList = null;
                        joystickList = null;

                    } else if (tagName.equals(_TAG_NAME_ENABLEOVERRIDE)) {

                    } else if(tagName.equals(_TAG_NAME_DEVICENAME)){
                        
                    } else if (tagName.equals(_TAG_NAME_BUTTONLIST)) {
                        // A ButtonList end tag must sit directly inside an open entry.
                        if (deviceNameChk != true || xmlParser.getDepth() != (deviceConfigDepth + 1)) {
                            _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_BUTTONLIST,null ,"Element depth error.");
                            throw new Exception();
                        }
                        buttonListChk = false;
                        
                    } else if (tagName.equals(_TAG_NAME_BUTTON)) {
                        // The button is built only for the element whose start tag was accepted,
                        // at the expected depth.
                        if (buttonChk && xmlParser.getDepth() == (deviceConfigDepth + 2)) {
                            if (buttonCode == -1) {
                                // An unresolved button code becomes 0.
                                buttonCode = 0;
                            }
                            if (androidKeyCode == -1) {
                                // KeyEvent.getMaxKeyCode returns the largest key code this
                                // platform defines, so adding one gives a code that no real key
                                // produces.
                                androidKeyCode = KeyEvent.getMaxKeyCode() + 1;
                            }
                            buttonList.add(new HidButton(buttonCode, label, androidKeyCode));
                            Log.i(TAG, "<Button buttonCode=" + buttonCode + " label=" + label + " androidKeyCode=" + androidKeyCode + ">  buttonId=" + buttonId);
                            // Clearing buttonChk stops text after this element from overwriting
                            // the label.
                            buttonId++;
                            buttonChk = false;
                        }
                        
                    } else if (tagName.equals(_TAG_NAME_ARCADEBUTTON)) {
                        if (buttonChk && xmlParser.getDepth() == (deviceConfigDepth + 2)) {
                            if (buttonCode == -1) {
                                buttonCode = 0;
                            }
                            if (arcadeButton == -1) {
                                // An unresolved arcade key becomes 0; the button code follows the
                                // same 0 rule as Button.
                                arcadeButton = 0;
                            }
                            buttonList.add(new ArcadeButton(buttonCode, label, arcadeButton));
                            Log.i(TAG, "<ArcadeButton buttonCode=" + buttonCode + " label=" + label + " arcadeKey=" + arcadeButton + ">  buttonId=" + buttonId);
                            buttonId++;
                            buttonChk = false;
                        }
                        
                    } else if(tagName.equals(_TAG_NAME_JOYSTICKLIST)){
                        // A JoystickList end tag must sit directly inside an open entry.
                        if (deviceNameChk != true || xmlParser.getDepth() != (deviceConfigDepth + 1)) {
                            _outErr(_T_ERR,xmlParser.getPositionDescription(),_TAG_NAME_JOYSTICKLIST,null ,"Element depth error.");
                            throw new Exception();
                        }
                        joystickListChk = false;
                    
                    } else if(tagName.equals(_TAG_NAME_JOYSTICK)){
                        // The joystick is built from whatever axis values were read; an axis that
                        // was never given keeps the defaults set at the Joystick start tag.
                        if (joystickChk && xmlParser.getDepth() == (deviceConfigDepth + 2)) {
                            joystickList.add(new HidJoystick(xaxisId,xmax,xmin,xflat,yaxisId,ymax,ymin,yflat));
                            Log.i(TAG, "<Joystick>  joystickId=" + joystickId
                                    + ", <XAxis axisId=" + xaxisId + " max=" + xmax + " min=" + xmin + " flat=" + xflat
                                    + "> <YAxis axisId=" + yaxisId + " max=" + ymax + " min=" + ymin + " flat=" + yflat + ">");
                            joystickId++;
                            joystickChk = false;
                        }
                    
                    } else if(tagName.equals(_TAG_NAME_XAXIS)){
                        // Marks XAxis as seen for this Joystick, which the start-tag duplicate
                        // check relies on.
                        joystickXaxisChk = true;
                        
                    } else if(tagName.equals(_TAG_NAME_YAXIS)){
                        joystickYaxisChk = true;
                    
                    }
                }

            }else if(xmlEvtType ==  XmlPullParser.TEXT){
                // Text inside a button element replaces its label.
                if (!ignoreELement && buttonChk) {
                    // Replaces the attribute label with the element's text; whitespace between
                    // tags inside a button element also counts as text.
                    label = xmlParser.getText();
                }
            }
            // Advances to the next event; an error in the XML surfaces here as
            // XmlPullParserException.
            xmlEvtType = xmlParser.next();
            }
        } catch(IOException e){
            e.printStackTrace();
            _outErr(_T_ERR,null,null,null,"InputStream read error.");
            // Read errors are logged and rethrown unchanged.
            throw e;
        } catch(XmlPullParserException e){
            e.printStackTrace();
            // The parser's position is included in the log, and the error becomes a plain
            // IOException so callers handle one exception type.
            _outErr(_T_ERR,xmlParser.getPositionDescription(),null,null,"XML Parser Error.");
            throw new IOException();
        } catch(Exception e){                   // Errors found by the tag checks are already reported.
            // Also catches any runtime exception thrown inside the loop; all become an IOException
            // without a message, so the log is the only record of the cause.
            throw new IOException();
        }
        
        // -1 when the file had no FileVersionNumber, otherwise a value of 1 or more.
        return fileVersionNumber;
    }

    /**
     * Formats one log line from a level, an optional parser position and a message; the element
     * and attribute arguments are not used in the text.
     */
    private static void _outErr(int level, String errpos, String enode, String anode, String msg){
        String errmsg = "";
        
        // Error messages need location information.
        if (errpos != null) {
            // The position prefix is added only when a parser position was given; stream-level
            // errors pass null and log the bare message.
            errmsg = "[ " + errpos + " ] ";
        }
        
        switch(level){
        case _T_INF:
            Log.i(TAG, "Info. " + errmsg + ": " + msg);
            break;
        case _T_WRN:
            Log.w(TAG, "Warning. " + errmsg + ": " + msg);
            break;
        case _T_ERR:
            Log.e(TAG, "Error. " + errmsg + ": " + msg);
            break;
        // Levels other than the three constants log nothing.
        default:
            break;
        }
    }
}
