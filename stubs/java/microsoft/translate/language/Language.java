// Stands in for the Microsoft Translator client's Language (served by no registry under this package): the target languages.
package microsoft.translate.language;

public enum Language {
    AUTO_DETECT(""),
    ENGLISH("en"),
    CHINESE_SIMPLIFIED("zh-CHS"),
    CHINESE_TRADITIONAL("zh-CHT"),
    FRENCH("fr");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
