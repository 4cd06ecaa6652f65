/*
 * Static helpers shared by the harvester: size constants, the default time zone id captured once
 * at class load, a blank-string test, and parsing of operating-system descriptions into a base
 * version and an update. Exceptions thrown by the OperatingSystem object are swallowed and
 * returned as null results.
 */
package oracle.sysman.ccr.ocharvester;

import com.sun.hss.type.os.OperatingSystem;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpsCenterHarvesterUtil
{
    public final static long ONE_MEG = 1024*1024;
    public final static long ONE_GIG = ONE_MEG*1024;

    /**
     * The id is read once at class initialization, so a later change to the default time zone is
     * not seen here.
     */
    private static String timezone = (Calendar.getInstance()).getTimeZone().getID();

    public static String
    get_timezone() {
	return timezone;
    }

    public static boolean
    is_empty(String x) {
	// Returns true for null, empty, or all-whitespace input (as judged by trim), so "  " counts as
	// empty.
	if (x == null) {
	    return true;
	}
	int l = x.length();

	if (l == 0) {
	    return true;
	}
	if (x.trim().equals("")) {
	    return true;
	}
	return false;
    }

    public static String
    os_hostname(OperatingSystem os) {
	try {
	    // Any exception from getHostname yields null, so callers must handle null.
	    return os.getHostname();
	}
	catch (Exception ex) {
	    return null;
	}
    }


    public final static String SOLARIS_OS_MATCHER = "^[\\s]*(?:[Oo]racle[\\s]?)?([Ss][Oo][Ll][Aa][Rr][Ii][Ss])[\\s]+([0-9]+)[\\s]+([0-9]+/[0-9]+)(.*)";
    public final static String LINUX_RHEL_OS_MATCHER = "^[\\s]*(Red Hat Enterprise Linux Server release)[\\s]+([0-9]+)[\\.]+([0-9]+)(.*)";
    public final static String LINUX_SUSE_OS_MATCHER = "^[\\s]*(SUSE Linux Enterprise Server)[\\s]+([0-9]+)[\\s]+(.*)";

    public static String[]
    os_base_and_update(OperatingSystem os) {
	// Both entries stay null when no pattern matches, or when reading the description throws, for
	// example a null description failing inside matcher.
	String[] pair = { null, null };
	String buf;
	String base = null;
	String update = null;

	try {
	    // The patterns are tried in order: SOLARIS_OS_MATCHER, then LINUX_RHEL_OS_MATCHER, then
	    // LINUX_SUSE_OS_MATCHER, and the first full match wins. For SOLARIS_OS_MATCHER, a
	    // description like "... 10 10/09 s10x" gives {"10", "10/09"}.
	    Pattern pat = Pattern.compile(SOLARIS_OS_MATCHER);
	    if (pat != null) {
		buf = os.getDescription();
		Matcher mat = pat.matcher(buf);

		if (mat != null && mat.matches() && 4 == mat.groupCount()) {
		    base = mat.group(2);	/* major ver */
		    update = mat.group(3);	/* minor ver */
		    pair[0] = base;
		    pair[1] = update;
		    return pair;
		}
	    }
	    pat = Pattern.compile(LINUX_RHEL_OS_MATCHER);
	    if (pat != null) {
		buf = os.getDescription();
		Matcher mat = pat.matcher(buf);

		if (mat != null && mat.matches() && 4 == mat.groupCount()) {
		    // For LINUX_RHEL_OS_MATCHER, "release 5.4 (x)" splits at the dot into {"5", "4"}.
		    base = mat.group(2);	/* major ver */
		    update = mat.group(3);	/* minor ver */
		    pair[0] = base;
		    pair[1] = update;
		    return pair;
		}
	    }
	    pat = Pattern.compile(LINUX_SUSE_OS_MATCHER);
	    if (pat != null) {
		buf = os.getDescription();
		Matcher mat = pat.matcher(buf);

		if (mat != null && mat.matches() && 3 == mat.groupCount()) {
		    // For LINUX_SUSE_OS_MATCHER, only the major number is kept, so "... Server 11 SP1"
		    // gives {"11", ""}.
		    base = mat.group(2);	/* major ver */
		    update = "";		/* minor ver */
		    pair[0] = base;
		    pair[1] = update;
		    return pair;
		}
	    }
	}
	catch (Exception ex) {
	    // Ignore
	}
	return pair;
    }
}
