/*
 * Checks several utility pieces each on its own: trace filtering through a log4j logger,
 * class-loader environments that name their parent among their delegates, the float and double
 * limit constants, a QName list round trip through XML, and licence refusal. Each test builds its
 * own inputs, writing temporary files where a path is needed.
 */
package com.gallerel.jbus.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallerel.jbus.Configuration;
import com.gallerel.jbus.Limits;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.xml.namespace.QName;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class FoundationTest {

    static class Licensed extends LicensedBusPlugInFactory {
        Licensed(String dir) {
            // Gives the factory a licence file location and fixed product and component names, so
            // tests need only supply the path.
            super(dir, "Artix", "artix_ha_qos");
        }
    }

    @Test
    public void traceAboveTheFilterLevelReachesLog4jAndBelowItDoesNot() {
        final List lines = new ArrayList();
        Logger.getLogger("com.gallerel.ARTIX").setLevel(Level.ERROR);
        Logger.getLogger("com.gallerel.ARTIX").addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent e) {
                lines.add(e.getLevel() + " " + e.getMessage());
            }
            public void close() {}
            public boolean requiresLayout() {
                return false;
            }
        });
        // With the logger at ERROR, the error trace reaches the collecting appender while the
        // warning and the plain traceLog call are filtered out, leaving just ERROR x.
        JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_ERROR, "x");
        JBusLogging.traceLogWithLevel(LogTraceLevel.IT_TRACE_WARNING, "y");
        JBusLogging.traceLog("z");
        assertEquals(List.of("ERROR x"), lines);
        Logger.getLogger("com.gallerel.ARTIX.quiet").setLevel(Level.OFF);
        // A subsystem logger switched OFF is reported by getFilterForSubSystem as filter 0.
        assertEquals(0, Log4JUtils.getFilterForSubSystem("quiet"));
    }

    @Test
    public void aClassLoaderEnvironmentMayNameItsParentAmongItsDelegates() throws Exception {
        File ce = File.createTempFile("env", ".xml");
        ce.deleteOnExit();
        Files.writeString(ce.toPath(), "<ce/>");
        // Plug-in p uses environment a; a names b as its parent, and both read the same
        // environment file, which has no path elements.
        final Map conf = Map.of("plugins:p:CE_Name", "a", "ce:a:Parent", "b", "ce:a:FileName", ce.getPath(),
            "ce:b:FileName", ce.getPath());
        ClassLoaderEnvironmentManager manager = new ClassLoaderEnvironmentManager();
        ClassLoader a = manager.getClassLoader("p", new Configuration() {
            public String getString(String key) { return (String) conf.get(key); }
            // a also lists b as its only delegate; any other list key reads as null.
            public String[] getList(String key) { return key.equals("ce:a:Delegates") ? new String[] {"b"} : null; }
        });
        // ClassLoader keeps identity equality, so this passes only if the manager hands back, for
        // b, the same loader it built as a's parent.
        assertEquals(manager.getClassLoader("b"), a.getParent());
    }

    @Test
    public void limitsHoldThePlatformFloatAndDoubleLimits() {
        // FLT_MIN must be the smallest normal float, Float.MIN_NORMAL, not the subnormal
        // Float.MIN_VALUE; the 0 delta demands exact equality.
        assertEquals(Float.MIN_NORMAL, Limits.FLT_MIN, 0f);
        assertEquals(Float.MAX_VALUE, Limits.FLT_MAX, 0f);
        assertEquals(Double.MIN_NORMAL, Limits.DBL_MIN, 0d);
        assertEquals(Double.MAX_VALUE, Limits.DBL_MAX, 0d);
    }

    @Test
    public void aListOfQNamesDeclaresThePrefixesItWritesAndResolvesThemAsItReads() throws Exception {
        File wsdl = File.createTempFile("names", ".wsdl");
        wsdl.deleteOnExit();
        Files.writeString(wsdl.toPath(), "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' targetNamespace='urn:n'"
            + " xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:n='urn:n'><types><xsd:schema targetNamespace='urn:n'>"
            + "<xsd:simpleType name='QNames'><xsd:list itemType='xsd:QName'/></xsd:simpleType>"
            + "<xsd:element name='names' type='n:QNames'/></xsd:schema></types></definitions>");
        QName element = new QName("urn:n", "names");
        QName[] names = {new QName("urn:a", "ice"), new QName("urn:b", "fire")};
        // The two names sit in different namespaces, so writing must declare a prefix for each;
        // reading back equal QNames shows those prefixes were resolved.
        String xml = XMLUtils.toXML(element, names, wsdl.toURI().toString());
        assertArrayEquals(names, (Object[]) XMLUtils.fromXML(xml, element, QName[].class, wsdl.toURI().toString()));
    }

    @Test
    public void aLicensedFactoryIsUnlicensedWithAReasonWhateverTheFile() throws Exception {
        File file = File.createTempFile("licenses", ".txt");
        file.deleteOnExit();
        Licensed given = new Licensed(file.getPath());
        // An existing licence file, even an empty one, yields an error reporting no valid licence,
        // while a missing file yields exactly one error naming the file.
        assertFalse(given.isLicensed());
        assertTrue(given.errors()[0].contains("No valid license"));
        Licensed missing = new Licensed(file.getPath() + ".missing");
        assertFalse(missing.isLicensed());
        assertArrayEquals(new String[] {"Could not find license file: " + file.getPath() + ".missing"},
            missing.errors());
    }
}
