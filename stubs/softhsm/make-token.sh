#!/usr/bin/env bash
# Makes a SoftHSM2 token holding an RSA signing key and its certificate, for the tests and the
# README's runs of the PKCS#11 jobs (stand-in for a smart card and its reader).
#
#   stubs/softhsm/make-token.sh DIR [USER_PIN] [LABEL]
#
# Writes into DIR (made if missing, its old token removed):
#   DIR/softhsm2.conf   the SoftHSM2 settings; export SOFTHSM2_CONF=DIR/softhsm2.conf before the
#                       program (or the test JVM) loads the module
#   DIR/tokens/         the token: label LABEL (default "Szafir test"), user PIN USER_PIN (default
#                       1234), SO PIN 87654321; private key + certificate with CKA_ID 01
#   DIR/cert.der, DIR/cert.pem   the certificate (self-signed, CN=Test Signer)
# The module is the one the program's PKCS#11 settings name (Debian: /usr/lib/softhsm/libsofthsm2.so);
# MODULE=... overrides it here.
# Needs: softhsm2, opensc (pkcs11-tool), openssl.
set -euo pipefail
DIR=${1:?usage: make-token.sh DIR [USER_PIN] [LABEL]}
PIN=${2:-1234}
LABEL=${3:-Szafir test}
SO_PIN=87654321
MODULE=${MODULE:-/usr/lib/softhsm/libsofthsm2.so}

mkdir -p "$DIR"
DIR=$(cd "$DIR" && pwd)
rm -rf "$DIR/tokens"
mkdir -p "$DIR/tokens"
cat > "$DIR/softhsm2.conf" <<CONF
directories.tokendir = $DIR/tokens/
objectstore.backend = file
log.level = ERROR
slots.removable = false
CONF
export SOFTHSM2_CONF="$DIR/softhsm2.conf"

softhsm2-util --init-token --free --label "$LABEL" --so-pin "$SO_PIN" --pin "$PIN" >/dev/null

WORK=$(mktemp -d)
trap 'rm -rf "$WORK"' EXIT
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -sha256 \
  -keyout "$WORK/key.pem" -out "$DIR/cert.pem" -subj "/C=PL/O=Szafir test/CN=Test Signer" \
  -addext "keyUsage=critical,digitalSignature,nonRepudiation" 2>/dev/null
openssl x509 -in "$DIR/cert.pem" -outform DER -out "$DIR/cert.der"
openssl pkcs8 -topk8 -nocrypt -in "$WORK/key.pem" -outform DER -out "$WORK/key.der"

pkcs11-tool --module "$MODULE" --token-label "$LABEL" --login --pin "$PIN" \
  --write-object "$WORK/key.der" --type privkey --id 01 --label "Test Signer" --usage-sign >/dev/null
pkcs11-tool --module "$MODULE" --token-label "$LABEL" --login --pin "$PIN" \
  --write-object "$DIR/cert.der" --type cert --id 01 --label "Test Signer" >/dev/null
echo "token '$LABEL' in $DIR (SOFTHSM2_CONF=$DIR/softhsm2.conf, PIN $PIN)"
