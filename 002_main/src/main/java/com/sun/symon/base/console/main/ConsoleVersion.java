/*
 * Holds the console's version details as public static strings and returns one of them when given
 * a key name.
 */
package com.sun.symon.base.console.main;

public class ConsoleVersion
{
    static public String verOverall  = "3.0";
    static public String verDate     = "Tue Mar  4 00:29:33 GMT 2003";
    static public String verBuild    = "491";
    static public String verString   = "Version: " + verOverall + ", Build: 41, H" + verBuild + ", (c) 1998-2000 Example Vendor Corp. All rights reserved.";
    static public String verRevision = "3_0_00_00";

    /**
     * Compares type case-sensitively against five fixed keys, so "buildnumber" returns verBuild; a
     * null type throws NullPointerException.
     */
    public static String getVersion(String type)
    {
	if (type.equals("overall")) return verOverall;
	if (type.equals("date")) return verDate;
	if (type.equals("buildnumber")) return verBuild;
	if (type.equals("desc")) return verString;
	if (type.equals("revision")) return verRevision;
	// Any other key, including a different case such as "Overall", gives null, so callers must
	// check the result.
	return null;
    }
}
