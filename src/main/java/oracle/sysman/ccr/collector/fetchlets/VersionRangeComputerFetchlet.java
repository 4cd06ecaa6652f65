/*
 * getMetric reads the target version, walks every other property as a candidate range, drops
 * malformed ones through validRange, parses the rest into begin and end bounds and tests whether
 * the version falls inside. When several ranges match, correctRange decides whether the newly
 * matched range replaces the one already chosen, and a match bounded on both sides stops the
 * search. The chosen property name, or the default, becomes the single column of a single row.
 */
package oracle.sysman.ccr.collector.fetchlets;

import java.util.Enumeration;
import java.util.Properties;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.ocmSDK.component.ComponentVersion;
import oracle.sysman.ccr.ocmSDK.component.InvalidComponentVersionException;

/**
 * Given a list of properties, computes the range which matches this version. A
 * property of "Version" sets a version to match against, and every other
 * property is taken to be a range of the form begin;end, where either bound
 * may be omitted. A range includes its begin version and excludes its end
 * version; a range without ";" holds that one version alone.
 *
 * When no matching range is found, or "Version" is not provided, the value of
 * the "DefaultRange" property is returned, even if it is null. Only when both
 * "Version" and "DefaultRange" are missing is null returned instead of a
 * MetricResult.
 */
public class VersionRangeComputerFetchlet implements Fetchlet
{
   private static Logger s_log = Logger.getInstance(
                                    oracle.sysman.ccr.collector.fetchlets.
                                    VersionRangeComputerFetchlet.class);

   private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.fetchlets.Fetchlet");

   static final String VERSION_NAME = "Version";
   static final String DEFAULTRANGE_NAME = "DefaultRange";

   /**
    * Returns true to keep the chosen range and false to let the new one replace it; both ranges
    * already contain the version.
    */
   private boolean correctRange(String chosenBeginVersion,
                                String newBeginVersion,
                                String chosenEndVersion,
                                String newEndVersion)
      throws FetchletException, InvalidComponentVersionException
   {
      if (chosenBeginVersion == null && newBeginVersion == null
          && chosenEndVersion != null && newEndVersion != null)
      {
         // Both open below: keep the one ending earlier; chosen ";10" against new ";12" gives
         // compare(10,12) < 0, so chosen stays.
         return ComponentVersion.compare(chosenEndVersion, newEndVersion) < 0;
      }
      if (chosenEndVersion == null && newEndVersion == null
          && chosenBeginVersion != null && newBeginVersion != null)
      {
         // Both open above: keep the one starting later; chosen "9;" against new "7;" keeps
         // chosen.
         return ComponentVersion.compare(chosenBeginVersion, newBeginVersion) > 0;
      }
      // A range bounded on both sides wins over one open on either side.
      if (chosenBeginVersion != null
          && chosenEndVersion != null
          && (newBeginVersion == null || newEndVersion == null))
      {
         return true;
      }
      if (newBeginVersion != null
          && newEndVersion != null
          && (chosenBeginVersion == null || chosenEndVersion == null))
      {
         return false;
      }
      if (chosenBeginVersion == null
          && chosenEndVersion == null
          && (newBeginVersion != null || newEndVersion != null))
      {
         return false;
      }
      if (newBeginVersion == null
          && newEndVersion == null
          && (chosenBeginVersion != null || chosenEndVersion != null))
      {
         return true;
      }

      /** if we get past here, we have inconsistently overlapping ranges * */
      String chosenRange = "[" + chosenBeginVersion + " , "
                           + chosenEndVersion + "]";
      // Reached when one range is open only below and the other only above, such as chosen "5;"
      // and new ";10", or when both are bounded on both sides.
      String newRange = "[" + newBeginVersion + " , " + newEndVersion + "]";
      String rangeString = chosenRange + " and " + newRange;
      // The range open below is listed first in the message.
      if (chosenBeginVersion == null)
      {
         rangeString = newRange + " and " + chosenRange;
      }

      String message = "Inconsistently " + "overlapping Ranges: " + rangeString;
      if (s_log.isEnabledFor(Logger.DEBUG))
      {
         s_log.debug("VersionRangeComputerFetchlet: " + message);
      }

      throw new FetchletException(message);
   }

   public MetricResult getMetric(Properties inputArgs)
      throws FetchletException
   {

      String systemVersion = inputArgs.getProperty(VERSION_NAME); // actually a mandatory property
      String defaultRange = inputArgs.getProperty(DEFAULTRANGE_NAME);
      // Properties does not define the order of propertyNames, so correctRange compares each later
      // match against the one held so far.
      Enumeration ranges = inputArgs.propertyNames();

      String result = null;
      String chosenBeginVersion = null;
      String chosenEndVersion = null;
      String beginVersion = null;
      String endVersion = null;
      String currentName = null;
      String currentRange = null;

      if (systemVersion != null) // has mandatory props
      {
         while (ranges.hasMoreElements())
         {
            beginVersion = null;
            endVersion = null;

            currentName = (String) ranges.nextElement();
            currentRange = inputArgs.getProperty(currentName);

            int rangeLength = currentRange.length();
            int delimIndex = currentRange.indexOf(";");

            // Skips Version, DefaultRange and malformed values before their bounds are parsed.
            if (validRange(currentName, currentRange) == false)
            {
               continue;
            }

            // Sets the bounds from the position of ";": "11.2" gives begin and end 11.2, ";12"
            // only an end, "10;" only a begin and "10;12" both; an unset bound stays null.
            switch (delimIndex)
            {
               case -1 :
                  beginVersion = currentRange;
                  endVersion = currentRange;

                  break;
               case 0 :
                  endVersion = currentRange.substring(delimIndex+1);

                  break;
               default :
                  if (delimIndex == rangeLength - 1)
                  {
                     beginVersion = currentRange.substring(0, delimIndex);

                     break;
                  }
                  else
                  {
                     beginVersion = currentRange.substring(0, delimIndex);
                     endVersion = currentRange.substring(delimIndex + 1);

                     break;
                  }
            }

            try
            {
               // Membership means begin <= version and version < end; for a single version with no
               // ";" the limit is 1, so compare returning 0 also passes and "11.2" matches version
               // 11.2 exactly.
               if ((ComponentVersion.compare(beginVersion, systemVersion) <= 0)
                   && (ComponentVersion.compare(systemVersion, endVersion) < (delimIndex == -1 ? 1 : 0)))
               {
                  // check that this range merges sensibly with the chosen one
                  if (result == null
                      || !correctRange(chosenBeginVersion, beginVersion,
                                       chosenEndVersion, endVersion))
                  {
                     // Taken on the first match, or when correctRange says the new range is the
                     // better one.
                     result = currentName;
                     chosenBeginVersion = beginVersion;
                     chosenEndVersion = endVersion;

                     // a range bounded on both sides ends the search
                     if (chosenBeginVersion != null && chosenEndVersion != null)
                     {
                        break;
                     }
                  }
               }
            }
            catch (InvalidComponentVersionException e)
            {
               // A version that ComponentVersion cannot parse drops only this range; the loop
               // moves on with the chosen range unchanged.
               if (s_log.isEnabledFor(Logger.DEBUG))
               {
                  s_log.debug("VersionRangeComputerFetchlet: "
                              + e.getMessage()
                              + " Continuing after ignoring it.");
               }
            }
         }

         if (result == null)
         {
            // No range matched, so DefaultRange is used, possibly null.
            result = defaultRange;
         }
      }
      else
      {
         result = defaultRange;
      }

      // With Version present a result is always returned, even one holding a null value.
      if (result == null && systemVersion == null) // no mandatory props, oops
      {
         return null;
      }
      MetricResult mr = new MetricResult();
      ValueRow vr = mr.addValueRow();
      vr.setValue(0, result);
      return mr;
   }

   private boolean validRange(String currentName, String currentRange)
   {
      int rangeLength = currentRange.length();
      int delimIndex = currentRange.indexOf(";");

      // Case-insensitive, so a property named "version" is also not treated as a range.
      if (currentName.equalsIgnoreCase(VERSION_NAME)
          || currentName.equalsIgnoreCase(DEFAULTRANGE_NAME))
      {
         return false;
      }

      // Rejects values with more than one ";", such as "1;2;3", and a lone ";", which would bound
      // nothing.
      if (delimIndex != currentRange.lastIndexOf(";")
          || (delimIndex == 0 && rangeLength == 1))
      {
         if (s_log.isEnabledFor(Logger.DEBUG))
         {
            s_log.debug(
               "VersionRangeComputerFetchlet: Invalid version range "
               + currentRange
               + " found in dynamic property. Continuing after ignoring it.");
         }
         return false;
      }
      return true;
   }
}
