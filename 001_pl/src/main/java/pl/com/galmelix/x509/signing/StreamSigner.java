/*
 * Signs a digest with the private key from the signing properties and writes the raw signature
 * bytes to the output. The three-argument stream overload hashes the whole input with the
 * properties' digest algorithm first. The four-argument overload instead treats the input bytes as
 * a finished digest for a caller-given algorithm. Both end in signBytes, which checks the digest
 * length, signs through the KeyCertInfo's private provider with the inherited password container,
 * and writes the result. The URI overloads wrap the files in InputData and OutputData, store the
 * properties in the inherited field, and delegate.
 */
package pl.com.galmelix.x509.signing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.security.SignatureException;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SignerAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportException;

/**
 * Signs data or its digest with the private key of the signing
 * properties and writes the raw signature to the output.
 */
public class StreamSigner
extends SignerAdapter
{
    /**
     * The properties' digest algorithm drives both the hashing and the length check in signBytes,
     * so the produced digest always matches the expected length for a supported algorithm.
     */
    public void sign(InputData inputData,
                                        OutputData outputData,
                                        SigningProperties signingProperties
                                       )
    throws PasswordException,
               ProviderException,
               IOException,
               SignatureException,
               TransportException,
               pl.com.galmelix.crypto.provider.SecurityProviderException
    {
        SupportedDigestAlgorithm digestAlgorithm =
                signingProperties.getDigestAlgorithm();
        // The data is hashed here; only the digest is signed.
        byte[] hashed =
                DataReader.readBytes(inputData);
        // A fresh provider is used only for hashing; signing still goes through the private
        // provider of the KeyCertInfo.
        PublicProvider prv = new PublicProvider();
        byte[] digested = prv.hashMessage(hashed, digestAlgorithm);
        this.signBytes(digested, outputData, digestAlgorithm, signingProperties);
    }
    
    public void sign(InputData inputData,
                                        OutputData outputData,
                                        SupportedDigestAlgorithm algorithm,
                                        SigningProperties signingProperties
                                       )
    throws PasswordException,
               ProviderException,
               IOException,
               SignatureException,
               TransportException,
               pl.com.galmelix.crypto.provider.SecurityProviderException
    {
        // The input is expected to hold the digest already.
        byte[] hashed = DataReader.readBytes(inputData);
        // Nothing checks that the bytes really are a digest beyond their length; if
        // getDigestLength reports 32 for the algorithm, any 32-byte input is signed as is.
        this.signBytes(hashed, outputData, algorithm, signingProperties);
    }

    public void signBytes(byte[] digested,
                                        OutputData outputData,
                                        SupportedDigestAlgorithm algorithm,
                                        SigningProperties signingProperties
                                       )
    throws PasswordException,
               ProviderException,
               pl.com.galmelix.crypto.provider.SecurityProviderException,
               IOException,
               TransportException,
               SignatureException
    {
        // Storing the properties here makes the following getKeyCertInfo call, and any inherited
        // code reading the field, use the properties of this call.
        this.signingProperties = signingProperties;
        KeyCertInfo kci = this.signingProperties.getKeyCertInfo();
        
        // A reported length of zero makes the algorithm unusable for this check, so it is rejected
        // with a SignatureException before the digest is examined.
        if (SupportedDigestAlgorithm.getDigestLength(algorithm) == 0)
            throw new SignatureException(MessageManager.getMessage(strings[0]));
        // Null, empty or wrongly sized input gives a ProviderException; for example, with a
        // reported length of 20, a 32-byte input fails here and nothing is signed.
        if (digested == null
            || digested.length <= 0
            || digested.length != SupportedDigestAlgorithm.getDigestLength(algorithm))
        {
            throw new ProviderException(MessageManager.getMessage(strings[1]));
        }

        /**
         * Actual signing.
         */
        byte[] signed = kci
            .getPrivateProvider()
            .signData(digested, algorithm, kci, this.passwordContainer);
        
        // try-with-resources closes the output stream after the write, and also when the write
        // throws.
        try (OutputStream outputStream = outputData.toStream()) {
            outputStream.write(signed);
        }
    }

    public void sign(URI inputFile,
                                      URI outputFile,
                                      SigningProperties signingProperties
                                      )
    throws PasswordException,
               ProviderException,
               pl.com.galmelix.crypto.provider.SecurityProviderException,
               IOException,
               TransportException,
               SignatureException
    {
        this.signingProperties = signingProperties;
        // The same properties are passed on; the called overload stores them in the field again.
        this.sign(
            new InputData(inputFile),
            new OutputData(outputFile),
            this.signingProperties
        );
    }

    public void sign(URI inputFile,
                                        URI outputFile,
                                        SupportedDigestAlgorithm digestAlgorithm,
                                        SigningProperties signingProperties
                                        )
    throws PasswordException,
               ProviderException,
               pl.com.galmelix.crypto.provider.SecurityProviderException,
               IOException,
               TransportException,
               SignatureException
    {
        this.signingProperties = signingProperties;
        this.sign(
            new InputData(inputFile),
            new OutputData(outputFile),
            digestAlgorithm,
            this.signingProperties
        );
    }

    /**
     * Holds message keys for MessageManager: entry 0 is used for an unsupported digest algorithm
     * and entry 1 for a digest of the wrong size.
     */
    private static final String[] strings;
    static
    {
        final String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '%';
        int position = -1;

        // Each part is prefixed by its length and XOR-encoded.
        while (encodedLength > 0)
        {
            ++position;

            String currentPart =
                    encoded.substring(
                    position,
                    position + partLength
                    );

            char[] dataChars = currentPart.toCharArray();
            int index = 0;
            do
            {
                int keyByte;

                switch (index % 7)
                {
                    case 0: keyByte = 127; break;
                    case 1: keyByte = 71; break;
                    case 2: keyByte = 104; break;
                    case 3: keyByte = 110; break;
                    case 4: keyByte = 67; break;
                    case 5: keyByte = 77; break;
                    default: keyByte = 51; break;
                }

                // Each character is XORed with 67 combined with one of seven key bytes chosen by
                // its index mod 7, so index 7 uses the same key byte as index 0.
                dataChars[index] = (char) (dataChars[index] ^ (67 ^ keyByte));

                ++index;
            }
            while (index < dataChars.length);

            decoded[count++] = new String(dataChars).intern();
            // Moves past the current part; while inside the text, the character at the new
            // position gives the next part's length, and the next pass skips that prefix by
            // incrementing position.
            if ((position += partLength) < encodedLength)
            {
                partLength = encoded.charAt(position);
            }
            else
            {
                break;
            }
        }

        strings = decoded;
    }
}
