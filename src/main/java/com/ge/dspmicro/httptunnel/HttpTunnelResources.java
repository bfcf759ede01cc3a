package com.ge.dspmicro.httptunnel;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to extract locale based string from the
 * property file based on the key. The properties files are packaged as .properties file.
 * 
 */
public class HttpTunnelResources {

    /**
     * Constant used by the reource bundle to locate the property file.
     * A property file with a different locale can be defined internationalization. 
     * All the property files can be combined into a single property file if required.
     */
    private static final String BUNDLE = "HttpTunnelResources";
    
    /**
     * Defines the logger for logging 
     */
    private static Logger _logger = LoggerFactory.getLogger(HttpTunnelResources.class);
     
    
    private static HttpTunnelResources _resource;
    
    private ResourceBundle resources;

    /**
     * Builds the ResourceBundle based on the HttpTunnelResources.properties
     * This is expected to be a singleton class
     */
    protected HttpTunnelResources() {
        try {
            // A missing bundle is logged, not thrown, and resources stays null; getString then
            // hands back the key itself as the text.
            resources = ResourceBundle.getBundle(BUNDLE);
        } catch ( MissingResourceException ee) {
            _logger.error("Missing Resource Bundle " + BUNDLE, ee);
        }
    }
    /**
     * Returns the instance of the HttpTunnelResources class  
     * @return a instance of HttpTunnelResources.
     */
    public static HttpTunnelResources getInstance(){
    	// Built on the first call and reused by every later call.
    	if(_resource == null) {
    		_resource = new HttpTunnelResources();
    	}
    	return _resource;
    }
    
    /**
     * Returns resources bundle
     * @return resources
     */
    public ResourceBundle getResourceBundle() {
        return resources;
    }

    /**
     * Returns a string for the resource bundles based on the key
     * @param  key - key in the property file for the string.
     * @return a string based on the key
     */
    public String getString( String key ) {
        // Neither a missing bundle nor a missing key throws here; the key itself comes back, so
        // the caller still gets readable text.
        if (resources == null) {
            _logger.error("Missing Resource Bundle " + BUNDLE);
            return key;
        }
        try {
            return resources.getString( key );
        } catch ( MissingResourceException ee) {
            _logger.warn("Missing resource key=" + key);
            return key;
        }
    }

    /**
     * Returns a string for the resource bundles based on the key with an array
     * of string parameters
     * @param  key - key in the property file for the string.
     * @param   args - string parameters that must be formatted into the string based
     *          on an argument index in the string.
     * @return a string based on the key, parameters and argument index
     */
    public String getString(String key, Object... args) {
        // The looked-up text, or the key when absent, becomes a MessageFormat pattern where {0},
        // {1} take args in order. A raw int is formatted with locale grouping (8080 becomes
        // "8,080"), which is why callers pass Integer.toString.
        MessageFormat formatter = new MessageFormat(getString(key));
        return formatter.format(args);
    }

}
