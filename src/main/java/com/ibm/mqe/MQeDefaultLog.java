package com.ibm.mqe;

import java.util.Calendar;

/**
 *    A candidate default implementation of MQeEventLogInterface
 *    to illustrate how you might write your own class implementing the interface.
 *   The <code>{@link MQeDefaultLog MQeDefaultLog}</code> example writes output
 *  to System.err using <code>System.err.println()</code>
 *
 * <br><b>Compile It</b><br><pre>
 *   set mqedir=\mqe
 *   set CLASSPATH=%mqedir%\mqe.zip;%mqedir%\Samples;%CLASSPATH%
 *   set PATH=f:\jdk1.1.7\bin;%PATH%
 *   echo Compile MQeDefaultLog
 *   javac -g MQeDefaultLog.java
 * </pre>
 *
 * If the command line compilation fails, check the JDK through
 * <code>echo %CLASSPATH%</code> and <code>echo %PATH%</code>
 * . You must set CLASSPATH to include the JDK jar file,
 * for example <code>classes.zip</code>.
 */

public class MQeDefaultLog implements MQeEventLogInterface
{
    public static short[] version={02,00,02,6};
    /**
     * Supply a default logging class - you must extend Log.
     */
    public MQeDefaultLog()
    {
    }

    /**
     * Method called by MQe to activate the log.
     * After this method is called successfully,
     * MQe calls set using this log.
     *
     * @param parameters An optional string parameter to be used as you wish
     * @exception MQeException e
     */
    public void activate(String parameters) throws Exception
    {
        // The parameters string is ignored; activation only installs this instance as the current
        // handler.
        MQe.setEventLogHandler(this);
        return;
    }
    /**
     * Method called by MQe to close the log.
     * After this method is called successfully,
     * MQe no longer calls set using this log.
     */
    public void close()
    {
        // Clears the handler only while it is still this log, so closing does not remove a handler
        // installed later.
        if (MQe.getEventLogHandler() == this) MQe.setEventLogHandler(null);
    }

    /**
     * Method called by MQe to log each event.
     * The runtime calls logOutput only if
     * it is using this log as the log handler.
     *
     * @param logLevel One of INFO, ERROR, and DEBUG.
     * @param reference The message number as specified as a String array index in
     * <samp><i>MQeMessages_nls.java</i></samp></code>, or the reference
     * passed to <code>{@link MQeAdministration#errorLog(String) MQeAdministration.errorLog}</code>.
     * @param msgObject One of: a String object containing a message;
     * a String[] object containing message substitution strings, where the element
     * <samp>parms[0]</samp> may contain a message number;
     * or, some other object.
     * <p>
     * This method was not declared synchronized, so the log gets called on several threads.
     */
    public void logOutput(byte logLevel, int reference, Object msgObject)
    {
        MQeResourceBundle bundle;
        StringBuffer buffer	= new StringBuffer();

        //    Use English if a bundle does not exist for a language.
        String language	= System.getProperty("user.language");
        String postFix	= "";
        // Any language other than English selects a suffixed bundle; for example "fr" gives
        // properties/AdminDescBundle_fr.properties.
        if (!language.equalsIgnoreCase("en")) postFix	= "_" + language;

        // The bundle is rebuilt on every call, so a change of user.language shows on the next
        // entry.
        bundle	= new MQeResourceBundle	("properties/AdminDescBundle" + postFix	+ ".properties");

        buffer.append(this.timestamp());

        // Level prefix looked up in the bundle by its key
        switch (logLevel) {
        // Levels 1 and 2 use keys 111 and 222; every other level value falls to key 333.
        case 1	: buffer.append("\t"+bundle.getString(String.valueOf(111))		+" - ");break;
        case 2	: buffer.append("\t"+bundle.getString(String.valueOf(222))+" - ");break;
        default	: buffer.append("\t"+bundle.getString(String.valueOf(333))			+" - ");break;
        }

        String format	= "";
        try {
            // A NullPointerException from the lookup leaves format empty, so the message text is
            // written alone.
            format	= bundle.getString(String.valueOf(reference));
        } catch	( NullPointerException e){;}

        if (msgObject instanceof String) {
            if ( format.length() > 0 && !format.equals("") )
            { // for a MR Reference
                // Only the first "{}" is replaced; for example "Queue {} full" with "Q1" gives
                // "Queue Q1 full".
                int startIndex = format.indexOf("{}");
                if (startIndex!=-1)
                {
                    String pre = format.substring(0,startIndex);
                    String post = format.substring(startIndex+2,format.length());
                    buffer.append(pre);
                    buffer.append((String) msgObject);
                    buffer.append(post);
                } else
                {
                    // Without a placeholder the message follows the format after " - ".
                    buffer.append(format)		;
                    buffer.append(" - "+(String) msgObject);
                }
            } else
                // For other strings
                buffer.append((String) msgObject);
        } else {
            if (msgObject instanceof String[])
                buffer.append(MQe.pattern("[0]=#0 [1]=#1 [2]=#2",'#',(String[]) msgObject));
            else
                buffer.append (msgObject.toString());
        }

        buffer.append("\r\n");
        System.err.println(buffer.toString() );
    }

    // dd/mm/yyyy-hh:mm:ss:mmm

    private String timestamp()
    {
        Calendar calendar = Calendar.getInstance();
        StringBuffer t = new StringBuffer();
        t.append(this.padNumber(2, calendar.get(Calendar.DAY_OF_MONTH)) + "/");
        // Calendar months count from 0, hence the +1; January gives "01".
        t.append(this.padNumber(2, calendar.get(Calendar.MONTH) + 1) + "/");
        t.append(calendar.get(Calendar.YEAR) + "-");
        // Calendar.HOUR is the 12-hour field, 0 to 11, and no AM or PM marker is written.
        t.append(this.padNumber(2, calendar.get(Calendar.HOUR)) + ":");
        t.append(this.padNumber(2, calendar.get(Calendar.MINUTE)) + ":");
        t.append(this.padNumber(2, calendar.get(Calendar.SECOND)) + ":");
        // Milliseconds pad to three digits, so 7 gives "007".
        t.append(this.padNumber(3, calendar.get(Calendar.MILLISECOND)));
        return t.toString();
    }

    /**
     * Left-pads with zeros to at least minLen characters; (2, 5) gives "05", and values already
     * that long come back unchanged.
     */
    private String padNumber(int minLen, int num)
    {
        String n = String.valueOf(num);
        while (n.length() < minLen) {
            n = "0" + n;
        }
        return n;
    }

}
