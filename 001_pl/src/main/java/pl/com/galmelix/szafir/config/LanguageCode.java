package pl.com.galmelix.szafir.config;

/**
 * DE is reached only through setActiveLanguage; detection yields PL or EN.
 */
public enum LanguageCode
{
    PL,
    EN,
    DE;
}
