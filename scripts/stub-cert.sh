#!/bin/bash
# Makes the TLS certificate of the stand-in server (stubs/java/stubserver) for every host in stubs/hosts:
# target/stub.jks (server key) and target/trust.jks (what the test JVM trusts).
set -e
cd "$(dirname "$0")/.."
T=target; mkdir -p $T
san=$(awk 'NF>=2 && $1 !~ /^#/ {for (i=2;i<=NF;i++) printf "dns:%s,", $i}' stubs/hosts)
san="${san}dns:localhost,ip:127.0.0.1"
if [ -f $T/stub.jks ] && [ "$(cat $T/stub.san 2>/dev/null)" = "$san" ]; then exit 0; fi
rm -f $T/stub.jks $T/trust.jks $T/stub.cer
keytool -genkeypair -keystore $T/stub.jks -storepass changeit -keypass changeit -alias stub -keyalg RSA \
  -keysize 2048 -validity 3650 -dname "CN=stub" -ext "SAN=$san" >/dev/null 2>&1
keytool -exportcert -keystore $T/stub.jks -storepass changeit -alias stub -file $T/stub.cer >/dev/null 2>&1
keytool -importcert -noprompt -keystore $T/trust.jks -storepass changeit -alias stub -file $T/stub.cer >/dev/null 2>&1
echo "$san" > $T/stub.san
