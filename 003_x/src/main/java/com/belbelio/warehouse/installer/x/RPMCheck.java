package com.belbelio.warehouse.installer.x;

import com.belbelio.util.ProcessWrapper;
import com.belbelio.warehouse.support.GenericLogWriter;
import com.belbelio.warehouse.support.JavaExtensionSupport;

import java.awt.Frame;
import java.io.IOException;
import java.util.Comparator;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Check for a specific version of one or more RPMs and display a message otherwise.
 */
public class RPMCheck implements Comparator
{

  public static JavaExtensionSupport jeSupport = null;

  /**
   * Sets the installer support object used for logging, messages and aborting.
   */
  public static void setJavaExtensionSupport(JavaExtensionSupport jes)
  {
    jeSupport = jes;
  }

  //
  // keep only the leading segment made of digits, '.' and '-'
  //
  private static String truncate(String raw) {
    // Splitting on the first disallowed character keeps only the leading segment, so "2:199"
    // becomes "2" and "5_garbage" becomes "5".
    String []ss = raw.split("[^0-9\\.\\-]");

    return ss.length > 0 ? ss[0] : "";
  }

  /**
   * Check the RPM version string
   */
  public static boolean checkVersions(String[] arg)  throws Exception
  {
    boolean success = true;

    // Arguments are Title, Message, and/or, then name/spec pairs, so the count must be odd; with
    // only three arguments the loop never runs and "and" succeeds while "or" fails.
    if(arg.length%2 != 1)
      throw new IllegalArgumentException(
"extension usage: RPMCheck Title Message <and|or> name1 verspec1 name2 verspec2 ...");


    GenericLogWriter log = jeSupport.getGenericLogWriter("RPMCheck");

    boolean allFound = true;
    boolean anyFound = false;

    try {
      for( int i = 3; i < arg.length; i+=2) {
        String aversion = "";
        // Each version spec is a two-letter operator followed by the version, so "GE1.2-6" gives
        // op "GE" and version "1.2-6"; a spec shorter than two characters throws here.
        String qversion = arg[i+1].substring(2).trim();

        ProcessWrapper pw = new ProcessWrapper(new String[] {"rpm", "-q", arg[i]});

        pw.waitFor();

        if(pw.getStdOut().startsWith(arg[i])) {
          // Skips the package name and the separator after it, so output "foo-1.2-6" for "foo"
          // leaves "1.2-6". An unmatched package keeps the empty version, which can never satisfy
          // a numeric test.
          aversion = pw.getStdOut().substring(arg[i].length()+1).trim();
        }
        else
          log.log("StdOut doesn't start with " + arg[i] + ": " + pw.getStdOut());


        String op = arg[i+1].substring(0,2);

        if( !(op.equalsIgnoreCase("SE") || op.equalsIgnoreCase("SI"))) {
          // if not a full string comparison, strip off all non-numeric characters other than "-" and "."
          aversion = truncate(aversion);
          qversion = truncate(qversion);
        }

        log.log("Comparing #" + aversion + "# and #" + qversion + "#");

        boolean test = false;

        try {
          if(op.equalsIgnoreCase("SE")) {
            test = aversion.equals(qversion);
          }

          else if(op.equalsIgnoreCase("SI")) {
            test = aversion.equalsIgnoreCase(qversion);
          }

          else if(op.equalsIgnoreCase("EQ")) {
            test = (0 == dotSeparatedNumberComparator.compare(aversion, qversion));
          }

          else if(op.equalsIgnoreCase("GT")) {
            test = (0 < dotSeparatedNumberComparator.compare(aversion, qversion));
          }

          else if(op.equalsIgnoreCase("LT")) {
            test = (0 > dotSeparatedNumberComparator.compare(aversion, qversion));
          }

          else if(op.equalsIgnoreCase("GE")) {
            test = (0 <= dotSeparatedNumberComparator.compare(aversion, qversion));
          }

          else if(op.equalsIgnoreCase("LE")) {
            test = (0 >= dotSeparatedNumberComparator.compare(aversion, qversion));
          }

          else {
            throw new IllegalArgumentException("RPMCheck version string incorrect format: " + op );
          }
        }
        catch(Exception e) {
          //
          // other failures (e.g. unparsable version numbers) leave the test false
          //
          if(e instanceof IllegalArgumentException && !(e instanceof NumberFormatException))
            throw e;
        }

        allFound = allFound && test;
        anyFound = anyFound || test;
      }

      //
      // stop installation if the rpm versions don't fulfill the condition
      //
      success = arg[2].equalsIgnoreCase("and") ? allFound : anyFound;

      if(!success) {

        //
        // in console mode we can't pop up a GUI, so run in 'safe mode'
        //
        if(jeSupport.isConsoleMode()) {
          jeSupport.showMessage(arg[0], arg[1]);
          jeSupport.abort("RPMCheck extension halting install because a needed RPM is not present");
        }
        else {
          Frame frame = jeSupport.getInstallerFrame();
          int response = JOptionPane.showConfirmDialog(frame, arg[1] + "\nPress OK to continue the installation. Press Cancel to abort",  arg[0], JOptionPane.OK_CANCEL_OPTION);

          // Closing the dialog gives CLOSED_OPTION, not CANCEL_OPTION, so the install carries on.
          if(response == JOptionPane.CANCEL_OPTION) {
            jeSupport.abort("RPMCheck extension halting install because a needed RPM is not present");
          }
        }
      }
    }
    catch (IOException e) { log.log(e);}
    catch (InterruptedException e) { log.log(e);}

    return success;
  }

  /**
   * The comparator is a plain RPMCheck instance, since the class itself is the Comparator.
   */
  static Comparator dotSeparatedNumberComparator = new RPMCheck();


  public int compare(Object o1, Object o2)
  {
    String s1 = (String)o1;
    String s2 = (String)o2;

    //
    // locate the hyphen, if present
    //
    int hyphen1 = s1.indexOf("-");
    int hyphen2 = s2.indexOf("-");

    //
    // isolate the part before the hyphen
    //
    String dotsection1 = s1.substring(0,hyphen1 != -1 ? hyphen1 : s1.length());
    String dotsection2 = s2.substring(0,hyphen2 != -1 ? hyphen2 : s2.length());

    int compare = 0;

    //
    // if the 'dot separated' parts match, compare the parts after the hyphen,
    // otherwise compare the dot separated numbers one by one
    //
    if( dotsection1.equals(dotsection2)) {
      // Reached only when both dot sections are equal; a side without a hyphen counts as -1, so
      // "1.0" sorts below "1.0-0". A non-numeric release part makes parseInt throw here.
      int hvalue1 = (hyphen1 == -1) ? -1 : Integer.parseInt(s1.substring(hyphen1+1));
      int hvalue2 = (hyphen2 == -1) ? -1 : Integer.parseInt(s2.substring(hyphen2+1));

      compare = hvalue1 - hvalue2;
    }
    else {
      StringTokenizer st1 = new StringTokenizer(dotsection1, ".\n");
      StringTokenizer st2 = new StringTokenizer(dotsection2, ".\n");

      while( compare == 0 && st1.hasMoreTokens() && st2.hasMoreTokens()) {
        // Differences are taken by subtraction, so only the sign is meaningful: "1.2" vs "1.10"
        // gives 2 - 10 = -8, less than zero.
        compare = Integer.parseInt(st1.nextToken()) - Integer.parseInt(st2.nextToken());
      }

      // when all common numbers are equal, the longer version is the greater one
      if(compare == 0)
        compare += (st1.hasMoreTokens() ? 0 : -1) + (st2.hasMoreTokens() ? 0 : 1);
    }

    return compare;
  }



  public static void main(String[] arg) {
    String []s = new String[]{"1.0.1","1.0.2","1.0","1.","3.0.1","1.2-6","1.2.1-6","1.0-10","1.0-9","1.0-8","1.0-10","3.0.1-6","","garbage1","5_garbage", "2gabar", "2:199"};

    for(int i = 0; i < s.length; i++) {
      for( int j = i; j<s.length; j++) {
        System.out.println(s[i] + " " + s[j] + "\t\t" + dotSeparatedNumberComparator.compare(truncate(s[i]),truncate(s[j])));
      }
    }
  }
}
