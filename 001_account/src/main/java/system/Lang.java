package system;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * UI text is written in Traditional Chinese; under the lang setting SC it is shown Simplified.
 * While the database can't be read the setting is "", so the text stays as written.
 */
public class Lang {
    public static String set(String text) {
        return Config.getS(Config.lang).equals("SC") ? ZhConverterUtil.toSimple(text) : text;
    }
}
