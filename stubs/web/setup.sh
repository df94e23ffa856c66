#!/bin/sh
# Stand-in for the web's certificates and names: makes, in OUTDIR, the key the web stand-in serves TLS with
# (keystore.p12), the truststore a run trusts it through (truststore.p12) and the hosts file that maps each
# host to a reserved documentation address (192.0.2.x) no one answers on. Passwords are "standin".
# Usage: stubs/web/setup.sh OUTDIR [HOST...]   (HOSTs are added to the mod's own hosts)
# Then: java -cp STUBS_JAR standin.web.WebProxy FOLDER OUTDIR [PORT]  (files at FOLDER/HOST/PATH) prints the
# run's flags: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT -Djavax.net.ssl.trustStore=OUTDIR/truststore.p12
#   -Djavax.net.ssl.trustStorePassword=standin -Djdk.net.hosts.file=OUTDIR/hosts
set -e
out=${1:?usage: setup.sh OUTDIR [HOST...]}
shift
mkdir -p "$out"
rm -f "$out/keystore.p12" "$out/truststore.p12" "$out/web.crt"
# With a hosts file set, the JVM resolves names from it alone, so localhost is kept.
echo "127.0.0.1 localhost" > "$out/hosts"
san=
n=10
# github.com serves the engine download (ExternalVideoEngine); objects.githubusercontent.com is where such
# downloads redirect, for a run that serves one through a .redirect file.
for host in raw.githubusercontent.com github.com objects.githubusercontent.com "$@"; do
    san="$san${san:+,}dns:$host"
    echo "192.0.2.$n $host" >> "$out/hosts"
    n=$((n + 1))
done
keytool -genkeypair -alias web -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in web" \
    -ext "SAN=$san" -keystore "$out/keystore.p12" -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -alias web -keystore "$out/keystore.p12" -storepass standin -file "$out/web.crt"
keytool -importcert -noprompt -alias web -file "$out/web.crt" -keystore "$out/truststore.p12" \
    -storetype PKCS12 -storepass standin
