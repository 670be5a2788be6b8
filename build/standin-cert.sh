#!/usr/bin/env bash
# Makes the stand-in server's certificate for every name in stubs/hosts (target/standin/server.p12,
# the server's key) and the trust store that holds it (target/standin/truststore.p12), given to the
# JVM as -Djavax.net.ssl.trustStore. Made again only when stubs/hosts changes.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/standin
[ -f $out/truststore.p12 ] && [ $out/truststore.p12 -nt stubs/hosts ] && exit 0
rm -rf $out && mkdir -p $out
san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/hosts)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=$san" -keystore $out/server.p12 -storetype PKCS12 -storepass standin -keypass standin 2>/dev/null
keytool -exportcert -alias standin -keystore $out/server.p12 -storepass standin -file $out/server.crt 2>/dev/null
keytool -importcert -noprompt -alias standin -file $out/server.crt -keystore $out/truststore.p12 \
  -storetype PKCS12 -storepass standin 2>/dev/null
