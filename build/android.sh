#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied,
# compiles the app's resources with every library's by Debian's aapt into R and an APK
# of resources, and points Robolectric at the result.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/assets $T/aar-x
res_args=(-S src/main/res)
packages=()

unpack() { # unpack <aar> <classes dir>
  local aar=$1 out=$2 dir
  dir=$T/aar-x/$(basename "$aar" .aar)
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$out" || [ $? -eq 11 ]
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." $T/assets/ || true
}

for aar in $T/aar/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar-test/*.aar; do
  [ -f "$T/aar/$(basename "$aar")" ] || unpack "$aar" $T/test-classes
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF

# the map SDK stand-in's resources, merged like a library's
if [ -d stubs/res ]; then res_args+=(-S stubs/res); packages+=(com.mapbox.mapboxsdk); fi
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -A $T/assets -I $FRAMEWORK --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=quadazo.live
PROPS

# the TLS certificate the replacement server (stubs/server) answers https with, for every host in stubs/hosts
if [ ! -f $T/stub-tls.p12 ]; then
  san=$(sed 's/#.*//' stubs/hosts | awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}')ip:127.0.0.1
  keytool -genkeypair -keystore $T/stub-tls.p12 -storetype PKCS12 -storepass quadazo -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext SAN=$san >/dev/null 2>&1
fi
