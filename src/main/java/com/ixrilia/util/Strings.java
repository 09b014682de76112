package com.ixrilia.util;

import java.io.IOException;
import java.io.InputStream;

/** A string table for I18N
 *  
 */
public final class Strings {
    /** Buffer capacity increment */
    private static final int BUFFER_CAPACITY_INCREMENT = 512;
    /** Initial byte buffer size */
    private static final int INITIAL_BYTE_BUFFER_SIZE  = 1024;
    /** Carriage return character */
    private static final char CARRIAGE_RETURN_CHAR = '\r';
    /** Line feed character */
    private static final char LINE_FEED_CHAR = '\n';
    /** Escape character */
    private static final char ESCAPE_CHAR = '\\';
    /** Variable character */
    private static final char VARIABLE_CHAR = '%';

    /** Name of the resource to load from */
    private static String resourceName;
    /** Encoding of the resource */
    private static String resourceEncoding;

    /** String table instance */
    private static Strings instance;
    /** Strings */
    private String[] values;

    /** The locale resource file prefix */
    private static final String LOCALE_RESOURCE_FILE_PREFIX = "/zc-";
    /** The locale resource file extension */
    private static final String LOCALE_RESOURCE_FILE_EXTENSION = ".txt";
    /** The default locale name */
    private static final String DEFAULT_LOCALE_NAME = "en-US";

    /**
     * Construct an instance holding the given strings
     */
    private Strings(String[] values) {
        this.values = values;
    }

    /**
     * Reload the string table
     * This is used normally to update the strings after the locale was (re)set
     */
    public void reload() {
        // Rereads whichever resource is named now and replaces only this instance's table.
        values = createNewStrings().values;
    }

    /** Return specified string from the string table
     *  
     *  Optional parameters allow strings specified to contain %# patterns
     *  where # denotes zero-indexed location in the parameters array that
     *  is to be used for that string
     *  For instance, if the original string is:
     *  'One, Two, Three, %0 hundred and %1'
     *  then parameters given will be used as follows
     *  parameters[0] = "Four" -> One, Two, Three, Four hundred and %1
     *  parameters[1] = "four" -> One, Two, Three, Four hundred and four
     *  
     *  If the original value contains \\ pattern it is translated into a single
     *  backslash, whereas \% pattern is translated into a single percent
     * 
     * @param whichString The id of the string to return
     * @param parameters Value for the parameters which are substituted with values
     *                   given and returned. E.g. %0, %1 etc. get substituted with
     *                   first, second etc. values in this array.
     * @return The translated string; null if specified string does
     * not exist
     */
    public String get(int whichString, Object[] parameters) {
        if(whichString >= 0 && whichString < values.length) {
            String value = values[whichString];
            
            if(value == null) {
                return null;
            }
            
            StringBuffer translated = new StringBuffer();
            int length = value.length();
            
            for(int i = 0; i < length; i++) {
                char next = value.charAt(i);
                
                // The character after a backslash is copied literally, so \\ gives \ and \% gives
                // %. A backslash as the last character makes charAt throw.
                if(next == ESCAPE_CHAR) {
                    translated.append(value.charAt((++i)));
                } else if(next == VARIABLE_CHAR) {
                    StringBuffer digits = new StringBuffer();

                    // Digits are taken greedily and i advances past each one, so "%12x"
                    // substitutes parameter 12 and then continues at x.
                    for(int j = (i + 1); j < length; j++) {
                        next = value.charAt(j);
                        
                        if(Character.isDigit(next)) {
                            digits.append(next);
                            i++;
                         } else {
                             break;
                         }
                    }
                    
                    // A % with no digit after it leaves digits empty, and parseInt throws
                    // NumberFormatException.
                    int variable = Integer.parseInt(digits.toString());
                    
                    // A placeholder with no parameters, or an index past the array's end, throws
                    // ArrayIndexOutOfBoundsException. get(int) therefore suits only strings
                    // without placeholders.
                    if(parameters == null) {
                        throw new ArrayIndexOutOfBoundsException();
                    } else {
                        translated.append(parameters[variable]);
                    }

                } else {
                    translated.append(next);
                }
            }
            
            return(translated.toString());
        } else {
            return(null);
        }
    }
    
    /**
     * Same as the above <code>get</code>, but the parameter array specifies only
     * plain integer values
     * 
     * @param whichString The id of the string to return
     * @param parameters Integer Value for the parameters which are substituted with values
     *                   given and returned. E.g. %0, %1 etc. get substituted with
     *                   first, second etc. values in this array.
     * @return The translated string; null if specified string does
     * not exist
     */
    public String get(int whichString, int[] parameters) {
        // A null array stays null, so strings with placeholders still throw in the Object[]
        // overload.
        Object[] objParams = null;
        
        if(parameters != null) {
            objParams = new Object[parameters.length];
            for(int x = 0; x < parameters.length; x++) {
                objParams[x] = new Integer(parameters[x]);
            }
        }
        
        return get(whichString, objParams);
    }

    /**
     * Return specified string from the string table
     * 
     * @param whichString The id of the string to return
     * @return String of specified id; null if specified string does not exist
     */
    public String get(int whichString) {
        return(get(whichString, (Object[])null));
    }

    /** Return a shared instance of strings
     * 
     * @return Instance of strings
     */
    public static Strings getStrings() {
        // Created lazily on first use, without synchronization. A later setResourceName takes
        // effect only when reload runs.
        if(instance == null) {
            instance = createNewStrings();
        }

        return(instance);
    }
    
    /** Create new string table
     * Uses set resource name or default
     * 
     * @return Instance of strings
     */
    private static Strings createNewStrings() {
        String resource;
        
        // With no name set, the resource is /zc-en-US.txt. It has no underscore, so the replace
        // below leaves it unchanged.
        if(resourceName == null) {
            // Uses default settings
            resource = localeToResource(DEFAULT_LOCALE_NAME);
            resource = resource.replace('_', '-');
        } else {
            resource = resourceName;
        }

        try {
            // A missing resource arrives as an IOException from readResourceFully and is rethrown
            // unchecked, without a message.
            return(createFromResource(resource));
        } catch(IOException e) {
            // This should not happen, so if it does throw a runtime
            // exception
            throw new RuntimeException();
        }
    }

    /** Sets the resource name
     *  
     * @param name The resource name
     */
    public static void setResourceName(String name) {
        resourceName = name;
    }

    /** Return resource name
    *  
    * @return resource name; returns null if no resource name specified
    */
   public static String getResourceName() {
       return(resourceName);
   }

   /** Sets the resource character encoding
     *  
     * @param encoding The encoding to use
     */
    public static void setResourceEncoding(String encoding) {
        resourceEncoding = encoding;
    }

    /** Return resource character encoding
    *  
    * @return Resource character encoding to use; returns null if default encoding to be used
    */
   public static String getResourceEncoding() {
       return(resourceEncoding);
   }
    
    /** Create strings from a stored resource
     * 
     * @param resource The resource to use
     * @return new instance of strings
     * @throws IOException If reading resource fails
     */
    private static Strings createFromResource(String resource) throws IOException {
        String values = readResourceFully(resource, resourceEncoding);

        return(createFromString(values));
    }
    
    /** Create strings from a multi-line strings separated by \n or \r\n
     * 
     * @param values String containing line(s) of strings separated by [\r]\n
     * @return new instance of strings
     */
    private static Strings createFromString(String values) {
        // String ids count only non-empty lines, so blank lines do not use up an id.
        String[] strings = parseStrings(values, 0, 0);
        
        return(new Strings(strings));
    }
    

    /** Parse input strings. 
     * 
     * @param values The strings to parse
     * @param startAt The position to start parsing from
     * @param arraySize The number of non-empty lines found before startAt
     * @return String array of strings from the input array
     */
    private static final String[] parseStrings(String values, int startAt, int arraySize) {
        // Base case. The number of non-empty lines is now known, so the array is allocated once
        // and filled as the recursion unwinds.
        if(startAt >= values.length()) {
            return(new String[arraySize]);
        }

        char current = 0;
        int lineLength = 0;
        
        for(int i = startAt;i < values.length();i++) {
            char next = values.charAt(i);

            if(next == LINE_FEED_CHAR) {
                break;
            } else {
                // Accumulate current line length
                lineLength++;
                // Keeps the last character before the line feed or end of input, so a trailing \r
                // can be stripped.
                current = next;
            }
        }

        // We're basically at the end of line now
        // Drop a trailing carriage return from the line content
        int contentLength = lineLength;
        // Only a \r at the very end of a line is dropped, so a line holding just \r counts as
        // blank.
        if(current == CARRIAGE_RETURN_CHAR) {
            contentLength--;
        }
        
        if(contentLength > 0) {
            arraySize++;
        }
        
        // Parse remaining lines
        String[] strings = parseStrings(values, startAt + lineLength + 1, arraySize);
        
        // Each non-empty line goes at the index equal to the number of non-empty lines before it.
        // For "a\n\nb" the result is {"a","b"}, with "b" at id 1. Skipping lineLength + 1 passes
        // the line feed, and past the end the base case stops. The recursion adds one stack frame
        // per line, blank lines included.
        if(contentLength > 0) {
            // intern() makes equal lines share one String instance.
            strings[--arraySize] = values.substring(startAt, startAt + contentLength).intern();
        }
                
        return(strings);
    }

    
    /** Read the entire resource and return it as a string
     * 
     * @param resource The resource to read
     * @param encoding The encoding to use
     * @return The read string
     * @throws IOException If parsing the stream failed
     */
    private static String readResourceFully(String resource, String encoding) throws IOException {
        InputStream stream = (Strings.class).getResourceAsStream(resource);
        
        if(stream == null) {
            throw new IOException();
        }
        
        String read = readInputStreamFully(stream, encoding);
        
        // readInputStreamFully has already closed the stream, and an exception from this second
        // close is ignored.
        try {
            stream.close();
        } catch(IOException e) {
            // Ignore as read buffer may not be closed
        }
        
        return(read);
    }

    /** Read the entire input stream into a string. 
     *
     * @param stream Input stream to read
     * @param encoding Encoding to use
     * @return String This string contains the whole stream contents
     * @throws IOException If reading the stream fails
     */
    private static String readInputStreamFully(InputStream stream, String encoding) throws IOException {
        byte[] bytes = new byte[INITIAL_BYTE_BUFFER_SIZE];
        int offset = 0;
        int temp = 0;
        
        // Reading stops at end of stream (-1). Zero bytes, as in UTF-16 text, are kept.
        while((temp = stream.read()) != -1) {
            // The buffer grows by 512 bytes whenever it is full, e.g. 1024, 1536, 2048, copying
            // the old contents each time.
            if(offset >= bytes.length) {
                // Resize to read more
                byte[] temp2 = new byte[bytes.length + BUFFER_CAPACITY_INCREMENT];

                System.arraycopy(bytes, 0, temp2, 0, bytes.length);
                bytes = temp2;
            }
            
            bytes[offset++] = (byte)temp;
        }
        
        stream.close();

        // A null encoding decodes with the platform default charset.
        if(encoding == null) {
            return(new String(bytes, 0, offset));            
        } else {
            return(new String(bytes, 0, offset, encoding));            
        }
    }
    
    /** Translate locale into resource
     *  
     * @param locale Locale in <language>_<country> format
     * @return Resource name to use to find the locale strings
     */
    private static String localeToResource(String locale) {
        return(LOCALE_RESOURCE_FILE_PREFIX + locale + LOCALE_RESOURCE_FILE_EXTENSION);
    }

    /** Checks if the given locale is available
     * 
     * @param locale Locale in <language>_<country> format
     * @return true if the locale is available; false if not
     */
    public boolean isLocaleAvailable(String locale) {
        // Only the resource's existence is checked, so no stream is opened.
        return((Strings.class).getResource(localeToResource(locale)) != null);
    }
    
    /** Sets the desired locale for the strings
     * - do not use this method if resource was reset from default
     * - this method throws IllegalArgumentException if locale specified is unsupported  
     * 
     * @param locale Locale name to use
     * @throws IllegalArgumentException If the given locale is not available
     */
    public void setLocale(String locale) throws IllegalArgumentException {
        if(!isLocaleAvailable(locale)) {
            throw new IllegalArgumentException();
        }
        
        // The resource name is static, so every instance uses it from the next load onward.
        setResourceName(localeToResource(locale));
        
        reload();
    }

    /** Get the current locale 
     * 
     * @return current locale name in in <language>_<country> format
     */
    public String getLocale() {
        if(getResourceName() == null) {
            // Uses default
            return(DEFAULT_LOCALE_NAME);
        } else {
            // Strips the "/zc-" prefix and the ".txt" extension, e.g. "/zc-fr-FR.txt" gives
            // "fr-FR". A name shorter than eight characters makes substring throw, and any other
            // name is cut the same way whatever its form.
            return(resourceName.substring(LOCALE_RESOURCE_FILE_PREFIX.length(), resourceName.length() - LOCALE_RESOURCE_FILE_EXTENSION.length()));
        }
    }
}
