/*
 * Builds a PDF report on signature verification results. createDocument opens an A4 document on
 * the given file, registers a page event, writes a header and then hands the body to the
 * subclass's addDocumentContent. getSignatureDetails turns one verified signature into a
 * two-column table of label and value rows, using private helpers that format each value as text.
 * The fonts and cell style are shared fields set up in the constructor, so every table builder
 * depends on construction having finished. When data is missing, the helpers fall back to "-", an
 * empty string or a "None" resource text rather than failing, except where a certificate type is
 * not handled.
 */
package pl.com.galmelix.szafir.util.pdf.document;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import pl.com.galmelix.crypto.library.CertificateUsage;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.tasks.VerificationTOSStatus;
import pl.com.galmelix.szafir.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.szafir.ui.tasks.verification.VerificationTaskInfoDialog;
import pl.com.galmelix.szafir.ui.tasks.verification.VerificationTaskInfoWrapper;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.TextBuilder;
import pl.com.galmelix.szafir.util.pdf.DocumentPdfPageEvent;
import pl.com.galmelix.szafir.util.pdf.PDFFont;
import pl.com.galmelix.szafir.util.pdf.PDFFontFactory;
import pl.com.galmelix.szafir.util.pdf.PDFStyle;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.tasks.CRL;
import pl.com.galmelix.xml.tasks.OCSPResponse;
import pl.com.galmelix.xml.tasks.OCSPResponseData;
import pl.com.galmelix.xml.tasks.OCSPSingleExtension;
import pl.com.galmelix.xml.tasks.OCSPSingleResponse;
import pl.com.galmelix.xml.tasks.RevocationInfo;

/**
 * Subclasses supply only addDocumentContent. File creation, the header and the per-signature table
 * building are inherited from here.
 */
public abstract class AbstractVerificationReportPDF extends AbstractTaskReportPDF
{
    /** Przechowuje rozmiary kolumn */
    protected final float[] columnSize = { 0.33f, -1 };

    /** Czcionki */
    protected Font font9 = null;
    /**
     * Plain bold font used for the "signature N -" heading. The four coloured bold fonts below are
     * chosen by getVerificationStatus to colour the status text.
     */
    protected Font font9b = null;
    protected Font fontGreen9b = null;
    protected Font fontRed9b = null;
    protected Font fontOrange9b = null;
    protected Font fontGray9b = null;

    /** Styl komórek tabel */
    protected final PDFStyle style = new PDFStyle().padding( 4 ).
        paddingTop( 2 );

    /**
     * Konstruktor klasy
     * @param operationExecuted data wykonania operacji
     */
    public AbstractVerificationReportPDF( Date operationExecuted ) throws Exception
    {
        super( operationExecuted );

        // Ustalanie rozmiarów komórki tabeli
        fillColumnSizeTable( columnSize );

        // Inicjalizacja czcionek
        font9 = PDFFontFactory.getFont( PDFFont.Default, 9 );
        // All fonts are size 9. The coloured variants differ only in the DEFAULT_COLOR_* constant:
        // green for correct, red for negative or error, orange for incomplete, and gray for none
        // or skip.
        font9b = PDFFontFactory.getFont( PDFFont.Default_Bold, 9 );
        fontGreen9b = PDFFontFactory.getFont( PDFFont.Default_Bold, 9, DEFAULT_COLOR_GREEN );
        fontRed9b = PDFFontFactory.getFont( PDFFont.Default_Bold, 9, DEFAULT_COLOR_RED );
        fontOrange9b = PDFFontFactory.getFont( PDFFont.Default_Bold, 9, DEFAULT_COLOR_ORANGE );
        fontGray9b = PDFFontFactory.getFont( PDFFont.Default_Bold, 9, DEFAULT_COLOR_GRAY );
    }

    /**
     * Every resource key used in this class is looked up under the "VerificationReport." prefix,
     * so getResource("header") reads "VerificationReport.header". The exception is the time-source
     * labels in getVerifiedOnDate, which go to ResourceManager directly.
     */
    @Override
    protected String getResource( String key )
    {
        return ResourceManager.getString( "VerificationReport." + key );
    }

    /**
     * Metoda tworzy raport PDF i umieszcza go w pliku {@code file}
     *
     * @param file plik, w którym zostanie umieszczony raport
     * @throws Exception
     */
    @Override
    protected void createDocument( File file ) throws Exception
    {
        // Fails before any output stream is opened, so a null file never creates or truncates
        // anything on disk.
        ParameterValidator.assertNotNull( "file", file );

        // Tworzenie dokumentu
        Document document = new Document( PageSize.A4, 30f, 30f, 40f, 40f );
        try
        {
            // The writer must be bound to the document and stream, and the page event registered,
            // before document.open(). Otherwise the first page would start without the event
            // attached.
            PdfWriter writer = PdfWriter.getInstance( document, new FileOutputStream( file ) );
            writer.setPageEvent( new DocumentPdfPageEvent( taskDate, false, DocumentPdfPageEvent.Align.Center ) );
            // Content can only be added once the document is open, so the header and body calls
            // must come after this line.
            document.open();

            // Dodawanie nagłówka
            addDocumentHeader( getResource( "header" ), document );

            // Dodawanie informacji o weryfikowanych dokumentach
            addDocumentContent( document );
        }
        finally
        {
            try
            {
                // Closing in finally finishes the PDF output even when content generation throws.
                // Exceptions from close are swallowed so they cannot replace the exception raised
                // in the try block.
                document.close();
            }
            catch( Exception e )
            {}
        }
    }

    /**
     * Metoda dodaje do dokumentu treść raportu
     *
     * @param document dokument, do którego zostanie dodana treść raportu
     * @throws Exception
     */
    protected abstract void addDocumentContent( Document document ) throws Exception;

    /**
     * Metoda zwraca informacje o podpisie
     *
     * @param index indeks podpisu
     * @param signatureObject informacje dotyczące podpisu
     *
     * @return tabela z informacjami o podpisie
     */
    protected PdfPTable getSignatureDetails( Integer index, VerificationTaskObjectSignature signatureObject )
    {
        // Two columns whose relative widths come from columnSize, as adjusted in the constructor
        // by fillColumnSizeTable. Every row after the heading adds a label cell and then a value
        // cell, so cells must always be added in pairs to keep the grid aligned.
        PdfPTable table = new PdfPTable( columnSize );
        table.setWidthPercentage( 100 );
        table.setHorizontalAlignment( Element.ALIGN_CENTER );

        SignatureWrapper signature = signatureObject.getSignature();
        CertificateInfoWrapper signingCertificate = signatureObject.getSigningCertificate();
        CertificateInfoWrapper timeStampingCertificate = signatureObject.getTimeStampingCertificate();
        Date signatureTimeStampTime = null;

        // Pobieranie daty znakowania czasem
        if( signatureObject.getSignature().getSignatureTimeStamp() != null )
        {
            // Stays null when there is no signature timestamp. The timestamp row then shows the
            // "None" text, because the four-argument label builder requires a non-null time.
            signatureTimeStampTime = signatureObject.getSignature().getSignatureTimeStamp().getTimeStampTime();
        }

        // Pobieranie listy TimeStampów archiwalnych
        List<TimeStampWrapper> archiveTimeStamps = signatureObject.getSignature().getArchiveTimeStamp();

        // Pobieranie informacji weryfikacyjnych 
        VerificationTaskInfoWrapper verificationInfoWrapper = signatureObject.toVerificationDetails();
        // The verifying result is dereferenced without a check, so the rest of this method assumes
        // toVerificationDetails always supplies one.
        VerifyingResultWrapper verifyingResult = verificationInfoWrapper.getVerifyingResult();
        CertificateInfoWrapper[] certPath = verifyingResult.getCertPath();
        // Takes the second-to-last element of the certificate path: a path of length 3 gives index
        // 1. A null path, or one with a single entry, leaves issuerCert null, and the issuer row
        // then shows "-".
        CertificateInfoWrapper issuerCert = ((certPath != null) && (certPath.length > 1)) ? certPath[certPath.length - 2] : null;

        // The same ReportValue drives both the heading and the verification result row, so the two
        // always show the same text in the same colour.
        ReportValue verificationStatus = getVerificationStatus( signatureObject.getStatus() );
        RevocationInfo revocationInfo = verifyingResult.getRevocationInfo();

        // Info o podpisie
        Paragraph p = new Paragraph();
        // For index 2 the heading reads the signature label followed by " 2 - ". With a null index
        // only a single space separates the label from the coloured status.
        p.add( new Chunk( getResource( "part2.signature" ) + ( ( index != null ) ? " " + Integer.toString( index.intValue() ) + " - " : " " ), font9b ) );
        p.add( new Chunk( verificationStatus.getValue(), verificationStatus.getFont() ) );
        // The heading is the only row spanning both columns.
        addParagraph( table, p, style.clone().colspan( 2 ) );

        // Rodzaj certyfikatu
        addTextLeft( table, font9, getResource( "part2.certificateType" ), style );
        // getCertyficateTypeLabel throws a RuntimeException for certificate types it does not
        // handle, which aborts the whole report.
        addTextLeft( table, font9, getCertyficateTypeLabel( signingCertificate ), style );

        // Typ podpisu
        if( signature.getSignatureType() != SignatureType.TIMESTAMP_P7 )
        {
            addTextLeft( table, font9, getResource( "part2.signatureType" ), style );
            addTextLeft( table, font9, CryptoHelper.getSignatureTypeLabel( signature.getSignatureType() ), style );
        }
        else
        {
            // For TIMESTAMP_P7 objects the row is relabelled as a type of attestation with a fixed
            // timestamp text instead of the signature type label.
            addTextLeft( table, font9, getResource( "part2.typeOfAttestation" ), style );
            addTextLeft( table, font9, getResource( "part2.typeOfAttestation.timestamp" ), style );
        }

        // Data złożenia podpisu
        addTextLeft( table, font9, getResource( "part2.dateOfSigning" ), style );
        // A missing signing time is rendered as "-". Otherwise the time is formatted as yyyy-MM-dd
        // HH:mm:ss.
        addTextLeft( table, font9, (signature.getSigningTime() != null) ? DateTimeHelper.toString( signature.getSigningTime(), "yyyy-MM-dd HH:mm:ss" ) : "-", style );

        // Info o TimeStampie
        addTextLeft( table, font9, getResource( "part2.timestamp" ), style );
        // Uses the signature timestamp time together with the separately supplied time-stamping
        // certificate. If either is missing, the cell shows the "None" text.
        addTextLeft( table, font9, getArchiveTimeStampingCertificateLabel( signatureTimeStampTime, timeStampingCertificate ), style );

        // Informacje na temat znaczników czasu archiwalnych
        if( archiveTimeStamps != null )
        {
            // Each archive timestamp adds its own label and value pair, in list order. A null or
            // empty list adds no rows.
            for( int i = 0; i < archiveTimeStamps.size(); i++ )
            {
                // Znacznik czasu Archiwalny
                addTextLeft( table, font9, getResource( "part2.archival.timestamp" ), style );

                // Informacje na temat certyfikatu archiwalnego znacznika czasu
                addTextLeft( table, font9, getArchiveTimeStampingCertificateLabel( archiveTimeStamps.get( i ) ), style );
            }
        }

        // Podmiot certyfikatu
        addTextLeft( table, font9, getResource( "part2.certificateSubject" ), style );
        // getCertificateInfo dereferences its argument, so a signing certificate is required here.
        // The issuer row below checks for null first.
        addTextLeft( table, font9, getCertificateInfo( signingCertificate ), style );

        // Numer seryjny certyfikatu
        addTextLeft( table, font9, getResource( "part2.certificateSerialNumber" ), style );
        addTextLeft( table, font9, signingCertificate.getSerialNumber(), style );

        // Wystawca certyfikatu
        addTextLeft( table, font9, getResource( "part2.certificateIssuer" ), style );
        addTextLeft( table, font9, (issuerCert != null) ? getCertificateInfo( issuerCert ) : "-", style );

        // Informacja o CRL
        addTextLeft( table, font9, getResource( "part2.crl" ), style );
        // getCRLInfo yields "-" when there is no CRL serial number. getOCSPInfo yields an empty
        // string when there is no OCSP data, so the two cells differ when data is absent.
        addTextLeft( table, font9, getCRLInfo( revocationInfo ), style );

        // Informacja o OCSP
        addTextLeft( table, font9, getResource( "part2.ocsp" ), style );
        addTextLeft( table, font9, getOCSPInfo( revocationInfo ), style );

        // Data weryfikacji
        addTextLeft( table, font9, getResource( "part2.verifiedOnDate" ), style );
        addTextLeft( table, font9, getVerifiedOnDate( verificationInfoWrapper ), style );

        // Wynik weryfikacji
        addTextLeft( table, font9, getResource( "part2.verificationStatus" ), style );
        // Repeats the status from the heading, as a full row in the status colour.
        addTextLeft( table, verificationStatus.getFont(), verificationStatus.getValue(), style );

        // Opis statusu weryfikacji
        if( StringUtil.isNotEmpty( verificationInfoWrapper.getStatusDescription() ) )
        {
            // An empty label cell keeps the label and value pairing intact, so the description
            // sits under the value column.
            addTextLeft( table, font9, "", style );
            addTextLeft( table, font9, verificationInfoWrapper.getStatusDescription(), style );
        }

        List<String> warningList = verifyingResult.getWarningsList();
        // The warnings row is added only when at least one warning exists.
        if( (warningList != null) && (!warningList.isEmpty()) )
        {
            // Ostrzeżenia
            addTextLeft( table, font9, getResource( "part2.warnings" ), style );

            // A nested single-column table holds all warnings in one cell. Added through
            // table.addCell, it becomes the value cell paired with the warnings label.
            PdfPTable secondTable = new PdfPTable( new float[] { 1 } );
            secondTable.setWidthPercentage( 100 );
            secondTable.setSpacingBefore( 0 );
            secondTable.setSpacingAfter( 0 );

            PdfPCell cell = new PdfPCell();
            // A borderless cell with small padding, so the nested block blends into the outer cell
            // instead of drawing a table inside a table.
            cell.setBorder( Table.NO_BORDER );
            cell.setPaddingTop( 0 );
            cell.setPaddingLeft( 2 );
            cell.setPaddingRight( 2 );
            cell.setPaddingBottom( 4 );

            for( String warning : warningList )
            {
                Paragraph paragraph = new Paragraph( warning, font9 );
                paragraph.setAlignment( Element.ALIGN_JUSTIFIED );
                paragraph.setSpacingBefore( 0 );
                paragraph.setSpacingAfter( 0 );
                // Reduces each warning paragraph's line spacing by 2 points from its default to
                // pack multi-line warnings more tightly.
                paragraph.setLeading( paragraph.getLeading() - 2f );
                cell.addElement( paragraph );
            }

            secondTable.addCell( cell );

            table.addCell( secondTable );
        }

        // Komentarz 
        addTextLeft( table, font9, getResource( "part2.comments" ), style );
        // Only the comments value is justified. It uses a cloned style so that the alignment is
        // set on a separate style object rather than on the shared field.
        addTextLeft( table, font9,
            getComments( signingCertificate,
                verificationInfoWrapper.getVerifyingResult().getSigningReason(),
                verificationInfoWrapper.getVerifyingResult().getXadesClaimedRole() ),
            style.clone().alignJustify() );

        return table;
    }

    /**
     * Metoda zwraca status weryfikacji podpisu
     *
     * @param status status weryfikacji podpisu
     *
     * @return informacja o statusie weryfikacji podpisu
     */
    private ReportValue getVerificationStatus( VerificationTOSStatus status )
    {
        // Maps each known status to a resource text and colour: NONE and SKIP are gray,
        // CORRECTLY_VERIFIED is green, NEGATIVELY_VERIFIED and ERROR are red, and
        // INCOMPLETELY_VERIFIED is orange. A status matching none of these, including null, leaves
        // the result null.
        ReportValue result = null;
        if( VerificationTOSStatus.NONE.equals( status ) )
        {
            result = new ReportValue( getResource( "part2.verificationStatus.NONE" ), fontGray9b );
        }
        else if( VerificationTOSStatus.CORRECTLY_VERIFIED.equals( status ) )
        {
            result = new ReportValue( getResource( "part2.verificationStatus.CORRECTLY_VERIFIED" ), fontGreen9b );
        }
        else if( VerificationTOSStatus.NEGATIVELY_VERIFIED.equals( status ) )
        {
            result = new ReportValue( getResource( "part2.verificationStatus.NEGATIVELY_VERIFIED" ), fontRed9b );
        }
        else if( VerificationTOSStatus.INCOMPLETELY_VERIFIED.equals( status ) )
        {
            result = new ReportValue( getResource( "part2.verificationStatus.INCOMPLETELY_VERIFIED" ), fontOrange9b );
        }
        else if( VerificationTOSStatus.SKIP.equals( status ) )
        {
            result = new ReportValue( getResource( "part2.verificationStatus.SKIP" ), fontGray9b );
        }
        else if( VerificationTOSStatus.ERROR.equals( status ) )
        {
            result = new ReportValue( getResource( "part2.verificationStatus.ERROR" ), fontRed9b );
        }

        return result;
    }

    /**
     * Metoda zwraca informacje na temat typu certyfikatu
     *
     * @param signingCertificate certyfikat podpisu
     *
     * @return informacja o typie certyfikatu
     */
    private String getCertyficateTypeLabel( CertificateInfoWrapper signingCertificate )
    {
        // The label depends on both the certificate usage and the certificate type. The seal
        // branch accepts only QUALIFIED and NONQUALIFIED. The non-seal branch also accepts
        // NONQUALIFIED_OSOBISTY. Any other combination throws.
        String result = null;
        SupportedCertificateType certificateType = signingCertificate.getCertType();
        boolean seal = (signingCertificate.getCertUsage() == CertificateUsage.SEAL);

        if( seal )
        {
            // Switching on an enum that is null throws NullPointerException, so getCertType must
            // return a value here.
            switch( certificateType )
            {
                case QUALIFIED:
                    result = getResource( "part2.certificateType.Seal.Qualified" );
                    break;

                case NONQUALIFIED:
                    result = getResource( "part2.certificateType.Seal.Nonqualified" );
                    break;

                default:
                    throw new RuntimeException( "Nie obsługiwany typ certyfikatu" );
            }
        }
        else
        {
            switch( certificateType )
            {
                case QUALIFIED:
                    result = getResource( "part2.certificateType.Qualified" );
                    break;

                case NONQUALIFIED:
                    result = getResource( "part2.certificateType.Nonqualified" );
                    break;

                case NONQUALIFIED_OSOBISTY:
                    result = getResource( "part2.certificateType.Nonqualified.IdentityCard" );
                    break;

                default:
                    throw new RuntimeException( "Nie obsługiwany typ certyfikatu" );
            }
        }

        return result;
    }

    /**
     * Metoda zwraca informacje na temat typu certyfikatu
     *
     * @param timeStampingCertificate certyfikat kwalifikowanego znacznika czasu
     *
     * @return informacja kwalifikowanym cerfyfikacie znacznika czasu
     */
    private String getTimeStampingCertificateLabel( CertificateInfoWrapper timeStampingCertificate )
    {
        String result = null;
        // A null certificate gives the "None" text. A type other than QUALIFIED or NONQUALIFIED
        // falls to the default branch and leaves the result null.
        if( timeStampingCertificate == null )
        {
            result = getResource( "part2.timestamp.certyficateType.None" );
        }
        else
        {
            switch( timeStampingCertificate.getCertType() )
            {
                case QUALIFIED:
                    result = getResource( "part2.timestamp.certyficateType.Qualified" );
                    break;

                case NONQUALIFIED:
                    result = getResource( "part2.timestamp.certyficateType.Nonqualified" );
                    break;

                default:
                    break;
            }
        }

        return result;
    }

    /**
     * Metoda zwraca informacje na temat znaczników czasu archiwalnych
     *
     * @param archiveTimeStamp informacje na temat znacznika czasu ArchiveTimeStamp
     *
     * @return informacja o certyfikacie znacznika czasu ArchiveTimeStamp
     */
    private String getArchiveTimeStampingCertificateLabel( TimeStampWrapper archiveTimeStamp )
    {
        // Classifies the archive certificate by its flags. isQualified is tested first, so a
        // certificate reporting both flags counts as qualified. One reporting neither counts as
        // NON_DETERMINED.
        if( ( archiveTimeStamp != null ) && ( archiveTimeStamp.getTimeStampingCertificate() != null ) )
        {
            SupportedCertificateType certificateType;

            if( archiveTimeStamp.getTimeStampingCertificate().isQualified() )
            {
                certificateType = SupportedCertificateType.QUALIFIED;
            }
            else if( archiveTimeStamp.getTimeStampingCertificate().isNonQualified() )
            {
                certificateType = SupportedCertificateType.NONQUALIFIED;
            }
            else
            {
                certificateType = SupportedCertificateType.NON_DETERMINED;
            }

            // Delegates to the four-argument builder, which still yields the "None" text if the
            // time, validity date or subject is null.
            return getArchiveTimeStampingCertificateLabel(
                    archiveTimeStamp.getTimeStampTime(),
                    certificateType,
                    archiveTimeStamp.getTimeStampingCertificate().getValidityNotAfter(),
                    archiveTimeStamp.getTimeStampingCertificate().getBasicSubject() );
        }

        return getResource( "part2.timestamp.certyficateType.None" );
    }

    /**
     * Metoda zwraca informacje na temat znaczników czasu archiwalnych
     *
     * @param timeStampTime data znakowania
     * @param certificateInfoWrapper certyfikat znacznika czasu
     *
     * @return informacja o certyfikacie znacznika czasu
     */
    private String getArchiveTimeStampingCertificateLabel( Date timeStampTime, CertificateInfoWrapper certificateInfoWrapper )
    {
        // Unlike the archive overload, this one takes the type straight from getCertType instead
        // of deriving it from the qualified flags.
        if( certificateInfoWrapper != null )
        {
            return getArchiveTimeStampingCertificateLabel(
                    timeStampTime,
                    certificateInfoWrapper.getCertType(),
                    certificateInfoWrapper.getValidityNotAfter(),
                    certificateInfoWrapper.getBasicSubject() );
        }

        return getResource( "part2.timestamp.certyficateType.None" );
    }

    /**
     * Metoda zwraca informacje na temat znaczników czasu archiwalnych
     *
     * @param timeStampTime data znakowania
     * @param certificateType typ certyfikatu
     * @param validTo data ważności certyfikatu
     * @param subject podmiot certyfikatu 
     *
     * @return informacja o certyfikacie znacznika czasu
     */
    private String getArchiveTimeStampingCertificateLabel( Date timeStampTime, SupportedCertificateType certificateType, Date validTo, String subject )
    {
        StringBuilder result = new StringBuilder();

        // All four values must be present. For example, a timestamp with a known certificate but
        // no validity date renders only the "None" text, not a partial block.
        if( ( certificateType != null ) && ( timeStampTime != null ) && ( validTo != null ) && ( subject != null ) )
        {
            // Znacznik czasu
            String archiveTimeStampTime = DateTimeHelper.toString( timeStampTime, "yyyy-MM-dd HH:mm:ss" );
            // The date line is followed by two CRLF pairs, which leave a blank line before the
            // certificate type line.
            result.append( getResource( "part2.timestamp.date" ) ).append( archiveTimeStampTime ).append( "\r\n" ).append( "\r\n" );

            // Typ certyfikatu znacznika czasu
            result.append( getResource( "part2.timestamp.certyficateType" ) );
            switch( certificateType )
            {
                case QUALIFIED:
                {
                    result.append( getResource( "part2.timestamp.certyficateType.Qualified" ) );
                    break;
                }

                case NONQUALIFIED:
                {
                    result.append( getResource( "part2.timestamp.certyficateType.Nonqualified" ) );
                    break;
                }

                // Covers NON_DETERMINED and any other type not listed above, so this switch never
                // throws.
                default:
                {
                    result.append( getResource( "part2.timestamp.certyficateType.Nondetermined" ) );
                    break;
                }
            }
            result.append( "\r\n" );

            // Data ważności certyfikatu znacznika czasu
            String certValidTime = DateTimeHelper.toString( validTo, "yyyy-MM-dd HH:mm:ss" );

            result.append( getResource( "part2.timestamp.certyficate.expirationTime" ) ).append( certValidTime ).append( "\r\n" );
            // The issuer subject comes last, with no trailing line break, so the cell text ends on
            // the subject.
            result.append( getResource( "part2.timestamp.issuer" ) ).append( subject );
        }
        else
        {
            result.append( getResource( "part2.timestamp.certyficateType.None" ) );
        }

        return result.toString();
    }

    /**
     * Metoda zwraca informacje o podmiocie certyfikatu
     *
     * @param cert certyfikat
     *
     * @return informacja o podmiocie certyfikatu
     */
    private String getCertificateInfo( CertificateInfoWrapper cert )
    {
        // The common name line is always written, even when the name is empty. Organization,
        // country and organization identifier each add a new line only when non-empty.
        TextBuilder builder = new TextBuilder();
        builder.append( getResource( "part2.certificateIssuer.commonName" ) );
        builder.append( " " );
        builder.append( cert.getSubjectCommonName() );

        if( StringUtil.isNotEmpty( cert.getOrganizationName() ) )
        {
            builder.appendLine();
            builder.append( getResource( "part2.certificateIssuer.nameOfOrganization" ) );
            builder.append( " " );
            builder.append( cert.getOrganizationName() );
        }

        if( StringUtil.isNotEmpty( cert.getCountryName() ) )
        {
            builder.appendLine();
            builder.append( getResource( "part2.certificateIssuer.country" ) );
            builder.append( " " );
            builder.append( cert.getCountryName() );
        }

        if( StringUtil.isNotEmpty( cert.getOrganizationIdentifier() ) )
        {
            builder.appendLine();
            builder.append( getResource( "part2.certificateIssuer.organizationID" ) );
            builder.append( " " );
            builder.append( cert.getOrganizationIdentifier() );
        }

        return builder.toString();
    }

    /**
     * Zwraca informację o weryfikacji CRL
     *
     * @param revocationInfo informacja weryfikacyjna CRL
     *
     * @return informacja o weryfikacji CRL
     */
    private String getCRLInfo( RevocationInfo revocationInfo )
    {
        // The result stays "-" unless a non-empty CRL serial number exists. When the this-update
        // value is also present it is appended in parentheses: serial "1A" with update "X" gives
        // "1A (X)".
        String result = "-";

        if( revocationInfo != null )
        {
            CRL crl = revocationInfo.getCrl();
            if( ( crl != null ) && ( crl.getCrlSerialNumber() != null ) && ( StringUtil.isNotEmpty( crl.getCrlSerialNumber().getValue() ) ) )
            {
                result = crl.getCrlSerialNumber().getValue();

                // Wartość CRLThisUpdate
                if( ( crl.getCrlThisUpdate() != null ) && ( StringUtil.isNotEmpty( crl.getCrlThisUpdate().getValue() ) ) )
                {
                    result += " (" + crl.getCrlThisUpdate().getValue() + ")";
                }
            }
        }

        return result;
    }

    /**
     * Zwraca informację o weryfikacji OCSP
     *
     * @param revocationInfo informacja weryfikacyjna OCSP
     * @return informacja o weryfikacji OCSP
     */
    private String getOCSPInfo( RevocationInfo revocationInfo )
    {
        // Starts empty rather than "-", so a missing OCSP response leaves the cell blank.
        String result = "";

        if( revocationInfo != null )
        {
            OCSPResponse ocspResponse = revocationInfo.getOcspResponse();
            if( ( ocspResponse != null ) && ( ocspResponse.getOcspResponseBytes() != null ) && ( ocspResponse.getOcspResponseBytes().getBasicOCSPResponse() != null ) )
            {
                OCSPResponseData ocspResponseData = ocspResponse.getOcspResponseBytes().getBasicOCSPResponse().getOcspResponseData();
                if( ocspResponseData != null )
                {
                    // Each single response that has a certificate status and a revocation message
                    // adds a status line. Each extension with a name and a non-empty value then
                    // adds a "name: value" line beneath it.
                    for( OCSPSingleResponse ocspSingleResponse : ocspResponseData.getResponses() )
                    {
                        if( ( ocspSingleResponse != null ) && ( ocspSingleResponse.getOcspCertStatus() != null ) && ( ocspSingleResponse.getOcspCertStatus().getOcspRevocationMessage() != null ) )
                        {
                            // Status
                            result += getResource( "part2.ocsp.statusLabel" ) + " " + ocspSingleResponse.getOcspCertStatus().getOcspRevocationMessage().getValue() + "\r\n";

                            // Rozszerzenia
                            if( ocspSingleResponse.getOcspSingleExtensions() != null )
                            {
                                for( OCSPSingleExtension oCSPSingleExtension : ocspSingleResponse.getOcspSingleExtensions() )
                                {
                                    if( ( oCSPSingleExtension.getValue() != null ) && ( oCSPSingleExtension.getOidNameValue() != null ) && ( !oCSPSingleExtension.getValue().isEmpty() ) )
                                    {
                                        result += oCSPSingleExtension.getOidNameValue() + ": " + oCSPSingleExtension.getValue() + "\r\n";
                                    }
                                }
                            }
                        }
                    }

                    // A blank line separates the per-response lines from the responder details,
                    // but only if some response lines were written.
                    if( StringUtil.isNotEmpty( result ) )
                    {
                        // Pusta linia
                        result += "\r\n";
                    }

                    // Writes the responder followed by " - " and the produced-at time. If the
                    // responder is absent, the produced-at time is written on its own. If both are
                    // absent, nothing is added.
                    if( ( ocspResponseData.getResponderID() != null ) && ( StringUtil.isNotEmpty( ocspResponseData.getResponderID().getValue() ) ) )
                    {
                        // Nazwa wystawcy
                        result += ocspResponseData.getResponderID().getValue();

                        // Wartość ProducedAt
                        if( ( ocspResponseData.getProducedAt() != null ) && ( StringUtil.isNotEmpty( ocspResponseData.getProducedAt().getValue() ) ) )
                        {
                            result += " - " + ocspResponseData.getProducedAt().getValue();
                        }
                    }
                    else if( ( ocspResponseData.getProducedAt() != null ) && ( StringUtil.isNotEmpty( ocspResponseData.getProducedAt().getValue() ) ) )
                    {
                        // Wartość ProducedAt
                        result += ocspResponseData.getProducedAt().getValue();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Metoda zwraca datę weryfikacji
     *
     * @param verificationInfoWrapper informacje weryfikacyjne
     *
     * @return data weryfikacji
     */
    private String getVerifiedOnDate( VerificationTaskInfoWrapper verificationInfoWrapper )
    {
        // Empty when there is no verifying result or no verification time.
        String result = "";

        // Sprawdzam czy jest znany czas weryfikacji
        VerifyingResultWrapper verifyingResult = verificationInfoWrapper.getVerifyingResult();
        if( ( verifyingResult != null ) && ( verifyingResult.getTime() != null ) )
        {
            String timeSource = null;
            // Codes 0 to 3 select the timestamp, system, user or signing-time label from the
            // VerificationTaskInfoDialog resources. Any other code selects no label.
            switch( verificationInfoWrapper.getTimeSource() )
            {
                case 0:
                    timeSource = ResourceManager.getString( VerificationTaskInfoDialog.class, "timeSource.timestamp" );
                    break;

                case 1:
                    timeSource = ResourceManager.getString( VerificationTaskInfoDialog.class, "timeSource.systemTime" );
                    break;

                case 2:
                    timeSource = ResourceManager.getString( VerificationTaskInfoDialog.class, "timeSource.userTime" );
                    break;

                case 3:
                    timeSource = ResourceManager.getString( VerificationTaskInfoDialog.class, "timeSource.signingTime" );
                    break;

                default:
                    break;
            }

            // Produces the formatted time followed by the time-source label in parentheses.
            result = DateTimeHelper.toString( verifyingResult.getTime(), "yyyy-MM-dd HH:mm:ss" ) + " (" + timeSource + ")";
        }

        return result;
    }

    /**
     * Metoda zwraca komentarz zawierający informacje o rodzaju podpisu
     *
     * @param signingCertificate certyfikat podpisu
     * @param reason powód podpisania PAdES
     * @param xadesClaimedRole zadeklarowana rola XAdES
     *
     * @return komentarz
     */
    private String getComments( CertificateInfoWrapper signingCertificate, String reason, String xadesClaimedRole )
    {
        // A qualified certificate that also reports isQSCD gets the seal or certificate comment
        // text, chosen by certificate usage. All other certificates get no such text.
        String result = "";

        // Podpis kwalifikowany
        SupportedCertificateType certificateType = signingCertificate.getCertType();

        if( ( certificateType == SupportedCertificateType.QUALIFIED ) && ( signingCertificate.isQSCD() ) )
        {
            boolean seal = ( signingCertificate.getCertUsage() == CertificateUsage.SEAL );
            if( seal )
            {
                result = getResource( "part2.comments.seal.Qualified" );
            }
            else
            {
                result = getResource( "part2.comments.cert.Qualified" );
            }
        }

        // Powód złożenia podpisu / przedstawiona rola
        if( !result.isEmpty() )
        {
            // A newline is added only after a qualified comment, so an otherwise empty comment
            // does not start with a blank line.
            result += "\n";
        }

        if( ( reason != null ) && ( !reason.isEmpty() ) )
        {
            // The PAdES reason and the XAdES role are appended with no separator between them. A
            // non-qualified certificate with both values gives the PAdES label, the reason, the
            // XAdES label and the role in one run.
            result += getResource( "part2.comments.inform.pades" ) + reason;
        }

        if( ( xadesClaimedRole != null ) && ( !xadesClaimedRole.isEmpty() ) )
        {
            result += getResource( "part2.comments.inform.xades" ) + xadesClaimedRole;
        }

        return result;
    }

    /**
     * Klasa opisująca element sekcji Signatures raportu weryfikacji zadania weryfikacji
     */
    private class ReportValue
    {
        /** Wartość */
        private String value = null;

        /** Czcionka */
        private Font font = null;

        /**
         * Pairs a display text with its font so a single status lookup serves both the heading and
         * the status row.
         */
        public ReportValue( String value, Font font )
        {
            this.value = value;
            this.font = font;
        }

        /**
         * Metoda zwraca wartość
         */
        public String getValue()
        {
            return value;
        }

        /**
         * Metoda zwraca czcionkę
         */
        public Font getFont()
        {
            return font;
        }
    }

}
