/*
 * The two arrays pair by index, so they must keep the same length and order. For example, index 6
 * pairs "es" with "MX".
 */
package unnamed;

/**
 * Constants shared by the classes that implement it. languageCodes[i] is the language used in the
 * country countryCodes[i] (ISO 3166 alpha-2); index 0 is the fallback.
 */
public interface AppComponent {
    String[] languageCodes = {"en", "en", "en", "en", "en", "es", "es", "es", "fr", "de", "it", "pt", "pt", "ru", "ja", "ko", "vi", "id", "th", "tr"};
    String[] countryCodes = {"US", "GB", "CA", "AU", "IN", "ES", "MX", "AR", "FR", "DE", "IT", "PT", "BR", "RU", "JP", "KR", "VN", "ID", "TH", "TR"};
}
