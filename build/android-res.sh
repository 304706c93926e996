#!/bin/bash
# Part of the build (run by Maven in generate-sources): puts the unpacked AARs' classes on the class path
# (target/classes), makes R with Debian's aapt from src/main/res and the AARs' res, packages the resources
# for Robolectric and points Robolectric at them through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
T=${1:-$ROOT/target}
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/assets/ver"
# The assets: the project's, plus the TLS client key store that the licence manager's HTTPS client loads
# (ver/online.bks, with the password the code gives). It is a transport identity made here, not a licence.
cp -r src/main/assets/. "$T/assets/"
[ -f "$T/assets/ver/online.bks" ] || keytool -genkeypair -noprompt -alias client -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=client" -storetype pkcs12 -keystore "$T/assets/ver/online.bks" -storepass "<keystore-password>" >/dev/null
RES=()
PKGS=()
for f in "$T"/aar-files/*.aar; do
  [ -f "$f" ] || continue
  d="$T/aar/$(basename "$f" .aar)/"
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
  for jar in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$jar" ] || continue
    # exit 11: the jar has no META-INF to leave out
    unzip -qo "$jar" -d "$T/classes" -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
APP_RES=()
[ -d src/main/res ] && APP_RES=(-S src/main/res)
EXTRA=()
[ ${#PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${APP_RES[@]}" "${RES[@]}" "${EXTRA[@]}" \
  -A "$T/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The tests resolve host names through this file (-Djdk.net.hosts.file); their harness adds the servers' names.
[ -f "$T/hosts" ] || echo "127.0.0.1 localhost" > "$T/hosts"
# The loopback servers' TLS key for the host names in the sources' URLs. The tests' JVM trusts it from its start
# (-Djavax.net.ssl.trustStore), so every TLS context made in any sandbox trusts the stand-ins.
if [ ! -f "$T/loopback.p12" ]; then
  SAN="dns:localhost,ip:127.0.0.1"
  for h in $(grep -rhoE 'https?://[A-Za-z0-9.-]+' src/main/java | sed -E 's#https?://##' | tr 'A-Z' 'a-z' | grep '\.' | grep -vE '^[0-9.]+$' | sort -u); do
    SAN="$SAN,dns:$h"
  done
  keytool -genkeypair -noprompt -alias loopback -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
    -ext "SAN=$SAN" -storetype PKCS12 -keystore "$T/loopback.p12" -storepass loopback -keypass loopback >/dev/null
fi
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.torrerio.sharingplatformchaoyang
PROPS
