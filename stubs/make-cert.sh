#!/usr/bin/env bash
# Makes the self-signed certificate of the stand-in servers (stubs.StubServer), for tests and
# local tries only. Usage: make-cert.sh DIR
#   DIR/stub.p12        key pair for the server   (-Dstubs.keystore=DIR/stub.p12)
#   DIR/stub-trust.p12  the certificate, trusted  (-Djavax.net.ssl.trustStore=DIR/stub-trust.p12)
# Both PKCS12, password changeit. Existing files are kept. The trust store's certificate is
# stored unencrypted so the JDK can read it without -Djavax.net.ssl.trustStorePassword.
set -euo pipefail
dir=${1:?usage: make-cert.sh DIR}
mkdir -p "$dir"
san=""
for h in $(grep -v '^#' "$(dirname "$0")/hosts" | awk '{print $2}' | grep -v '^localhost$'); do
  san="$san${san:+,}dns:$h"
done
if [ ! -f "$dir/stub.p12" ]; then
  rm -f "$dir/stub-trust.p12"
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs \
    -ext "SAN=$san" -keystore "$dir/stub.p12" -storetype PKCS12 -storepass changeit -keypass changeit
fi
if [ ! -f "$dir/stub-trust.p12" ]; then
  keytool -exportcert -rfc -alias stubs -keystore "$dir/stub.p12" -storepass changeit |
    keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -importcert -noprompt -alias stubs \
      -keystore "$dir/stub-trust.p12" -storetype PKCS12 -storepass changeit
fi
