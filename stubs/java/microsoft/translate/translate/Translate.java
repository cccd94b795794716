// Stands in for the Microsoft Translator client's Translate (served by no registry under this package): no translation service is reachable, so every call fails.
package microsoft.translate.translate;

import microsoft.translate.language.Language;

public final class Translate {

    private Translate() {
    }

    public static String execute(String text, Language to) throws Exception {
        return execute(text, Language.AUTO_DETECT, to);
    }

    public static String execute(String text, Language from, Language to) throws Exception {
        throw new Exception("TranslateApiException: no translation service");
    }
}
