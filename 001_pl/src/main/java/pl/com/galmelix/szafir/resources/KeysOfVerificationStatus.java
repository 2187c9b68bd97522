package pl.com.galmelix.szafir.resources;

/**
 * Jest to pakiet kluczy (String) słuzacych do przechowywani tekstu statusu weryfikacji dokumentu lub podpisu danych, w plikach z zasobami tekstowymi.
 */
public interface KeysOfVerificationStatus {

   /** Podpis nie zostal jeszcze zweryfikowany */
    String SIG_NONE = "VERIFICATION_STATUS_DESCRIPTION.NONE";
   /** Weryfikacja podpisu (dokumentu) zakonczona poprawnie (pozytywnie). */
    String SIG_CORRECTLY_VERIFIED = "VERIFICATION_STATUS_DESCRIPTION.CORRECTLY_VERIFIED";
   /** Weryfikacja podpisu (dokumentu) zakonczona poprawnie (pozytywnie). Zawiera szczegolowa informacje o czasie zlozenia podpisu. */
    String SIG_CORRECTLY_VERIFIED_TS = "VERIFICATION_STATUS_DESCRIPTION.CORRECTLY_VERIFIED_TS";
   /** Weryfikacja podpisu (dokumentu) zakonczona poprawnie (pozytywnie). Zawiera szczegolowa informacje o czasie zlozenia podpisu oraz informacje o statusie certyfikatu na podstawie list CRL. */
    String SIG_CORRECTLY_VERIFIED_TS_CRL = "VERIFICATION_STATUS_DESCRIPTION.CORRECTLY_VERIFIED_TS_CRL";
   /** Weryfikacja podpisu (dokumentu) zakonczona poprawnie (pozytywnie). Zawiera szczegolowa informacje XAdES-A. */
    String SIG_CORRECTLY_VERIFIED_XAdES_A = "VERIFICATION_STATUS_DESCRIPTION.CORRECTLY_VERIFIED_XAdES-A";

   /** Weryfikacja podpisu - wartosc zakodowana przeciwna. */
    String SIG_CORRECTLY_INVERSE_VERIFIED = "VERIFICATION_STATUS_DESCRIPTION.INVERSE.CORRECTLY_VERIFIED";
   /** Weryfikacja podpisu (dokumentu) - wartosc zakodowana przeciwna. Zawiera szczegolowa informacje o czasie zlozenia podpisu. */
    String SIG_CORRECTLY_INVERSE_VERIFIED_TS = "VERIFICATION_STATUS_DESCRIPTION.INVERSE.CORRECTLY_VERIFIED_TS";
   /** Weryfikacja podpisu (dokumentu) - wartosc zakodowana przeciwna. Zawiera szczegolowa informacje o czasie zlozenia podpisu oraz informacje o statusie certyfikatu na podstawie list CRL. */
    String SIG_CORRECTLY_INVERSE_VERIFIED_TS_CRL = "VERIFICATION_STATUS_DESCRIPTION.INVERSE.CORRECTLY_VERIFIED_TS_CRL";
   /** Weryfikacja podpisu (dokumentu) - wartosc zakodowana przeciwna. Zawiera szczegolowa informacje XAdES-A. */
    String SIG_CORRECTLY_INVERSE_VERIFIED_XAdES_A = "VERIFICATION_STATUS_DESCRIPTION.INVERSE.CORRECTLY_VERIFIED_XAdES-A";

   /** Weryfikacja podpisu (dokumentu) zakonczona negatywnie. */
    String SIG_NEGATIVELY_VERIFIED = "VERIFICATION_STATUS_DESCRIPTION.NEGATIVELY_VERIFIED";
   /** Niekompletna weryfikacja podpisu (dokumentu). */
    String SIG_INCOMPLETELY_VERIFIED = "VERIFICATION_STATUS_DESCRIPTION.INCOMPLETELY_VERIFIED";
   /** Weryfikacja podpisu nie zostala przeprowadzona. */
    String SIG_SKIP = "VERIFICATION_STATUS_DESCRIPTION.SKIP";
   /** Wystapil blad podczas weryfikacji podpisu. */
    String SIG_ERROR = "VERIFICATION_STATUS_DESCRIPTION.ERROR";

   /** Pieczec nie zostala jeszcze zweryfikowana */
    String SEAL_NONE = "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.NONE";
   /** Weryfikacja pieczec (dokumentu) zakonczona poprawnie (pozytywnie). */
    String SEAL_CORRECTLY_VERIFIED = "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.CORRECTLY_VERIFIED";
   /** Weryfikacja pieczec (dokumentu) zakonczona poprawnie (pozytywnie). Zawiera szczegolowa informacje o czasie zlozenia pieczec. */
    String SEAL_CORRECTLY_VERIFIED_TS = "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.CORRECTLY_VERIFIED_TS";
   /** Weryfikacja pieczec (dokumentu) zakonczona poprawnie (pozytywnie). Zawiera szczegolowa informacje o czasie zlozenia pieczec oraz informacje o statusie certyfikatu na podstawie list CRL. */
    String SEAL_CORRECTLY_VERIFIED_TS_CRL = "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.CORRECTLY_VERIFIED_TS_CRL";
   /** Weryfikacja pieczec (dokumentu) zakonczona poprawnie (pozytywnie). Zawiera szczegolowa informacje XAdES-A. */
    String SEAL_CORRECTLY_VERIFIED_XAdES_A = "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.CORRECTLY_VERIFIED_XAdES-A";

   /** Weryfikacja pieczec (dokumentu) - wartosc zakodowana przeciwna. */
    String SEAL_CORRECTLY_INVERSE_VERIFIED = "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.INVERSE.CORRECTLY_VERIFIED";
   /** Weryfikacja pieczec (dokumentu) - wartosc zakodowana przeciwna. Zawiera szczegolowa informacje o czasie zlozenia pieczec. */
    String SEAL_CORRECTLY_INVERSE_VERIFIED_TS = "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.INVERSE.CORRECTLY_VERIFIED_TS";
   /** Weryfikacja pieczec (dokumentu) - wartosc zakodowana przeciwna. Zawiera szczegolowa informacje o czasie zlozenia pieczec oraz informacje o statusie certyfikatu na podstawie list CRL. */
    String SEAL_CORRECTLY_INVERSE_VERIFIED_TS_CRL = "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.INVERSE.CORRECTLY_VERIFIED_TS_CRL";
   /** Weryfikacja pieczec (dokumentu) - wartosc zakodowana przeciwna. Zawiera szczegolowa informacje XAdES-A. */
    String SEAL_CORRECTLY_INVERSE_VERIFIED_XAdES_A = "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.INVERSE.CORRECTLY_VERIFIED_XAdES-A";

   /** Weryfikacja pieczec (dokumentu) zakonczona negatywnie. */
    String SEAL_NEGATIVELY_VERIFIED = "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.NEGATIVELY_VERIFIED";
   /** Niekompletna weryfikacja pieczec (dokumentu). */
    String SEAL_INCOMPLETELY_VERIFIED = "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.INCOMPLETELY_VERIFIED";
   /** Weryfikacja pieczec nie zostala przeprowadzona. */
    String SEAL_SKIP = "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.SKIP";
   /** Wystapil blad podczas weryfikacji pieczec. */
    String SEAL_ERROR = "VERIFICATION_STATUS_DESCRIPTION_4_SEAL.ERROR";

   /** Dokument nie zostal jeszcze zweryfikowany */
    String TS_NONE = "VERIFICATION_TIMESTAMP_STATUS_DESCRIPTION.NONE";
   /** Weryfikacja dokumentu zakonczona poprawnie (pozytywnie). */
    String TS_CORRECTLY_VERIFIED = "VERIFICATION_TIMESTAMP_STATUS_DESCRIPTION.CORRECTLY_VERIFIED";
   /** Weryfikacja dokumentu zakonczona negatywnie. */
    String TS_NEGATIVELY_VERIFIED = "VERIFICATION_TIMESTAMP_STATUS_DESCRIPTION.NEGATIVELY_VERIFIED";
   /** Niekompletna weryfikacja dokumentu. */
    String TS_INCOMPLETELY_VERIFIED = "VERIFICATION_TIMESTAMP_STATUS_DESCRIPTION.INCOMPLETELY_VERIFIED";
   /** Weryfikacja dokumentu nie zostala przeprowadzona. */
    String TS_SKIP = "VERIFICATION_TIMESTAMP_STATUS_DESCRIPTION.SKIP";
   /** Wystapil blad podczas weryfikacji dokumentu. */
    String TS_ERROR = "VERIFICATION_TIMESTAMP_STATUS_DESCRIPTION.ERROR";

    /**
     * Signature statuses that count as a positive result. Code that checks membership in this
     * array treats any of these four keys as success. The order follows the suffixes: plain, _TS,
     * _TS_CRL, _XAdES-A. A new positive signature status must be added here as well as declared
     * above, or it will not be treated as positive. The TS_ timestamp family has no such array.
     */
    String[] positiveSigStatus = {
         SIG_CORRECTLY_VERIFIED,
         SIG_CORRECTLY_VERIFIED_TS,
         SIG_CORRECTLY_VERIFIED_TS_CRL,
         SIG_CORRECTLY_VERIFIED_XAdES_A
    };

    /**
     * The positive "inverse" signature keys, kept apart from the plain ones above. They share the
     * "INVERSE." segment and the same four suffixes. Callers that need either kind must check both
     * arrays.
     */
    String[] positiveSigInverseStatus = {
         SIG_CORRECTLY_INVERSE_VERIFIED,
         SIG_CORRECTLY_INVERSE_VERIFIED_TS,
         SIG_CORRECTLY_INVERSE_VERIFIED_TS_CRL,
         SIG_CORRECTLY_INVERSE_VERIFIED_XAdES_A
    };

    /**
     * The positive seal statuses. Their keys use the "VERIFICATION_STATUS_DESCRIPTION_4_SEAL"
     * prefix, so a signature key never matches here. Signatures and seals must be checked against
     * their own arrays.
     */
    String[] positiveSealStatus = {
         SEAL_CORRECTLY_VERIFIED,
         SEAL_CORRECTLY_VERIFIED_TS,
         SEAL_CORRECTLY_VERIFIED_TS_CRL,
         SEAL_CORRECTLY_VERIFIED_XAdES_A
    };

    /**
     * The positive inverse seal statuses, in the same order as the other three arrays. Adding a
     * suffix to one family without adding it to the matching array leaves that status out of the
     * positive group.
     */
    String[] positiveSealInverseStatus = {
         SEAL_CORRECTLY_INVERSE_VERIFIED,
         SEAL_CORRECTLY_INVERSE_VERIFIED_TS,
         SEAL_CORRECTLY_INVERSE_VERIFIED_TS_CRL,
         SEAL_CORRECTLY_INVERSE_VERIFIED_XAdES_A
    };
}
