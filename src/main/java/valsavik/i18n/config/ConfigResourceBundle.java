package valsavik.i18n.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

/**
 * Bundle delle stringhe locali letto dal file di configurazione della lingua
 */
public class ConfigResourceBundle extends PropertyResourceBundle {

    public ConfigResourceBundle(InputStream stream) throws IOException {
        super(stream);
    }
}
