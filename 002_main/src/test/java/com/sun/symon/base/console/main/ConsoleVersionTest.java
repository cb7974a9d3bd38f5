/*
 * Checks that ConsoleVersion.getVersion gives a fixed string for each of five keys and null for a
 * key outside them.
 */
package com.sun.symon.base.console.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ConsoleVersionTest {

  @Test
  public void getVersionAnswersEachKnownKeyAndNullForOthers() {
    assertEquals("3.0", ConsoleVersion.getVersion("overall"));
    assertEquals("Tue Mar  4 00:29:33 GMT 2003", ConsoleVersion.getVersion("date"));
    assertEquals("491", ConsoleVersion.getVersion("buildnumber"));
    assertEquals("Version: 3.0, Build: 41, H491, (c) 1998-2000 Example Vendor Corp. All rights reserved.",
        ConsoleVersion.getVersion("desc"));
    assertEquals("3_0_00_00", ConsoleVersion.getVersion("revision"));
    // "version" is not one of the answered keys.
    assertNull(ConsoleVersion.getVersion("version"));
  }
}
