#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): library classes from the AARs, R classes and the
# resource apk from Debian's aapt, Robolectric's test_config.properties, and the stubs' TLS material.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
IP=${2:-127.0.0.1}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/aar-res $T/test-classes/com/android/tools $T/stubs
res=() pkgs=()
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "$d/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    rm -rf "$T/aar-res/$n" && cp -r "$d/res" "$T/aar-res/$n"
    # Debian's aapt knows no android:lStar (API 31) and no bare <id/> tags
    find "$T/aar-res/$n" -name '*.xml' -exec sed -i -e '/android:lStar/d' -e 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} +
    res+=(-S "$T/aar-res/$n")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for f in $T/aar-test-files/*.aar; do  # test-only AARs (androidx.test): classes onto the test classpath
  mkdir -p $T/test-classes && unzip -qo "$f" classes.jar -d /tmp/aar.$$ && (cd $T/test-classes && unzip -qo /tmp/aar.$$/classes.jar) && rm -rf /tmp/aar.$$
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I $FW \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=net.quarerio
P
# The stubs' self-signed certificate (never committed) and the hosts file that points the app's hosts here.
hosts="query.radio.example radio.example query.bleptt.example akun.example lupa.example voice.radio.example"
if [ ! -f $T/stubs/stub.p12 ]; then
  san="dns:localhost,ip:127.0.0.1"; for h in $hosts; do san="$san,dns:$h"; done
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$san" -keystore $T/stubs/stub.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "$IP $h"; done; } > $T/stubs/hosts
