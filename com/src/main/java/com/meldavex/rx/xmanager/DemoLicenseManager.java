/*
 * Tracks the time-limited evaluation state. It reads a product key from a resource bundle; if
 * there is none, it keeps per-version expiry and last-warning timestamps in a marker file in the
 * license directory. The constructor creates the marker if it is missing, then reads and checks
 * it. Any failure falls back to an expired time-limited state. shouldWarn writes the current time
 * back to the marker, so a warning is reported at most once per day for instances created later.
 */
package com.meldavex.rx.xmanager;

import com.meldavex.rx.jni.rxnative.DefaultDirectoryFactory;
import com.meldavex.rx.util.BuildProperties;
import com.meldavex.rx.util.path.PathPolicy;
import com.meldavex.security.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.ResourceBundle;

public class DemoLicenseManager
{
    public static final String PRODUCT_PROPERTIES_FILE = "com.meldavex.rx.Product";
    
    /**
     * 86,400,000 ms; used to turn epoch milliseconds into whole day numbers.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * 60 days, or 5,184,000,000 ms: the evaluation length and also the furthest into the future a
     * stored timestamp may lie.
     */
    private static final long DEMO_TIME_MILLIS = 60 * ONE_DAY_MILLIS;

    /**
     * Lower bound that both stored timestamps must meet; it also serves as the initial
     * last-warning time.
     */
    private static final long MIN_DATE = new GregorianCalendar(2008, 4, 1).getTimeInMillis();
    private static final String KEY = "Values";
    private final File licenseDir;
    /**
     * Drives the marker file name, so each build version has its own marker and expiry.
     */
    private String buildIdentity;
    private boolean tld;
    private boolean warn;
    private boolean expired;
    private Date expireDate;

    public static DemoLicenseManager getInstance()
    {
        File licenseDir = PathPolicy.getInstance().getLicenseDirectory();
        return new DemoLicenseManager(licenseDir);
    }

    public static DemoLicenseManager getInstance(File licenseDir)
    {
        return new DemoLicenseManager(licenseDir);
    }

    /**
     * All state is decided here; the getters later only read fields, apart from the file write in
     * shouldWarn.
     */
    private DemoLicenseManager(File licenseDir)
    {
        this.licenseDir = licenseDir;
        try
        {
            buildIdentity = BuildProperties.getVersion(); 
        
            ResourceBundle buildResourceBundle = ResourceBundle.getBundle(PRODUCT_PROPERTIES_FILE);
            String key = null;
            try
            {
                // A missing bundle key is swallowed, which leaves key null and leads to the
                // evaluation path.
                key = buildResourceBundle.getString("ProductKey");
            } catch (Exception e)
            {
            }
            // Any product key counts as valid
            if (key != null && isValidProductKey(key))
            {
                tld = false;
                expired = false;
                warn = false;
                expireDate = null;
            }
            else
            {
                // Order matters: the marker must exist before initializeTldState reads it.
                setupDemoLicense();
                initializeTldState();
            }
        }
        // All bets off if you get into a weird state without everything in place
        catch (Throwable t)
        {
            // Any Throwable, including a malformed marker or a missing bundle, lands here and
            // marks the license time-limited and expired as of now.
            buildIdentity = "000";
            tld = true;
            expired = true;
            warn = false;
            expireDate = new Date();
        }
    }

    public boolean isTimeLimitedDemo()
    {
        return tld;
    }
    
    /**
     * In evaluation mode, a true result also records today as the last warning day on disk; this
     * instance keeps returning true, but later instances created the same day get false.
     */
    public boolean shouldWarn()
    {
        if (warn)
        {
            if (tld)
            {
                updateWarnTime();
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isExpired()
    {
        return this.expired;
    }

    public Date getExpirationDate()
    {
        return this.expireDate;
    }
    
    private boolean isValidProductKey(String key)
    {
        return key != null;
    }
    
    private void setupDemoLicense() throws IOException
    {
        //  Creates the marker file only if it doesn't exist yet, so an existing
        //  expiration date is kept.
        File licenseFile = new File(licenseDir, getMarkerName());
        // An existing marker is never overwritten here, so restarting cannot push back the expiry.
        if (!licenseDir.exists() || !licenseFile.exists())
        {
            DefaultDirectoryFactory.getInstance().ensureDirectoryExists(licenseDir);
            try (FileOutputStream out = new FileOutputStream(licenseFile))
            {

                Properties p = new Properties();
                
                //  Here we add 60 days to today to determine the magic expire date.
                //  Then we initialize with warning date for the past so a warning
                //  will show the first time the status is asked.
                long expireLong = new Date().getTime() + DEMO_TIME_MILLIS;
                // Stored value: expiry and last warning time as hex longs separated by one space;
                // a last warning at MIN_DATE falls on a different day from today, so the first
                // status check warns.
                String value = Long.toHexString(expireLong) + " " + Long.toHexString(new Date(MIN_DATE).getTime());
                p.put(KEY, value);
                p.store(out, "");
            }
        }
    }
    
    private void updateWarnTime()
    {
        File licFile = new File(licenseDir, getMarkerName());
        if (expireDate != null)
        {
            // Failures to rewrite the marker are ignored; the only effect is that a later instance
            // may warn again the same day.
            try (FileOutputStream out = new FileOutputStream(licFile))
            {
                Properties p = new Properties();
                
                //  Keep the expire date and record now as the last warning time
                String value = Long.toHexString(expireDate.getTime()) + " " + Long.toHexString(new Date().getTime());
                p.put(KEY, value);
                p.store(out, null);
            } catch (Exception e)
            {

            }
        }
    }

    private void initializeTldState() throws IOException
    {
        File licenseFile = new File(licenseDir, getMarkerName());
        try (FileInputStream in = new FileInputStream(licenseFile))
        {
            Properties p = new Properties();
            p.load(in);
            String value = (String) p.get(KEY);
            if (value == null)
                throw new IOException("Malformed evaluation key");

            // A value without a second token, or one that is not hex, throws here, and the
            // constructor's catch turns that into the expired state.
            String[] items = value.split(" ");
            long expireLong = Long.valueOf(items[0], 16);
            long lastWarnLong = Long.valueOf(items[1], 16);
            long now = new Date().getTime();
            // Integer division gives UTC day numbers; for example, 3 × 86,400,000 + 5 ms becomes
            // day 3.
            long lastWarnDay = lastWarnLong / ONE_DAY_MILLIS;
            long today = now / ONE_DAY_MILLIS;
            // Both timestamps must be at least MIN_DATE and at most 60 days ahead of now; anything
            // else counts as a malformed key.
            if (expireLong < MIN_DATE || lastWarnLong < MIN_DATE || expireLong > now + DEMO_TIME_MILLIS || lastWarnLong > now + DEMO_TIME_MILLIS)
                throw new IOException("Malformed evaluation key");

            tld = true;
            expireDate = new Date(expireLong);
            // Warns when the last warning fell on an earlier or later UTC day than today.
            warn = today != lastWarnDay;
            
            //  here we track if this key has expired
            expired = expireDate.getTime() <= now;
        }
    }

    private String getMarkerName()
    {
        // Uses the platform default charset for the version bytes; a new version gives a new
        // marker name.
        return "a" + new String(Base64.toBase64(buildIdentity.getBytes())) + "c";
    }
}
