package com.vc.utils.network;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.vc.app.App;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    @Test
    public void parameterIsReplacedAndMalformedPairsDropped() {
        App.AppContext = RuntimeEnvironment.getApplication();
        assertEquals("http://example.com/p?a=1&b=x%3Dy&lang=en",
                UrlBuilder.addParameter("http://example.com/p?lang=de&a=1&=z&b=x=y&lang=fr", "lang", "en"));
        assertEquals("http://example.com/p/b?version=1.0",
                UrlBuilder.addVersionParameter(UrlBuilder.addPathSegment("http://example.com/p", "b")));
    }

    @Test
    public void encodedSeparatorsInTheQueryStayInTheirValues() {
        App.AppContext = RuntimeEnvironment.getApplication();
        assertEquals("http://example.com/a%20b?q=x%26y%3Dz&lang=en",
                UrlBuilder.addParameter("http://example.com/a%20b?q=x%26y%3Dz", "lang", "en"));
        assertEquals("http://example.com/p?q=x%26y&b=2",
                UrlBuilder.getParametrizedUrl("http://example.com/p?q=x%26y", Collections.singletonMap("b", "2"), true));
    }
}
