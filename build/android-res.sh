#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, res for aapt),
# compiles the resources with Debian's aapt v1 into target/android/resources.ap_, generates and compiles R for
# the app's code packages and every AAR package, and writes Robolectric's test_config.properties.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
APP_PKG=com.fsapps.urdulughat.offline.dictionary
# Every code package that takes R (with or without an import).
CODE_PKGS="com.melrorio com.melrorio.util com.melrorio.urdulgovdict com.melrorio.enbgovdict com.melrorio.translatoroff com.melrorio.urdtourddict dictionary translation"
mkdir -p "$T/classes" "$T/aar-unpacked" "$T/android" "$T/generated-sources/r"

stamp="$T/aar-unpacked/.done"
if [ ! -f "$stamp" ] || [ -n "$(find "$T/aar" -name '*.aar' -newer "$stamp" 2>/dev/null)" ]; then
  rm -rf "$T/aar-unpacked"; mkdir -p "$T/aar-unpacked"
  for aar in "$T"/aar/*.aar; do
    d="$T/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*'; done
    if [ -d "$d/res" ]; then
      # aapt v1 fix-ups of AAR resources
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/(<attr[^>]*) format="[^"]*"([^>]*name="android:[^"]*")/\1\2/g' \
        -e 's/(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
  done
  touch "$stamp"
fi

res_args=(-S src/main/res)
pkgs=""
for d in "$T"/aar-unpacked/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs $p"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
done
extra=$(echo $pkgs $CODE_PKGS | tr ' ' '\n' | grep -v "^$APP_PKG\$" | sort -u | paste -sd:)

apk="$T/android/resources.ap_"
astamp="$T/android/.aapt-done"
if [ ! -f "$astamp" ] || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$stamp" -newer "$astamp" 2>/dev/null | head -1)" ]; then
  rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
  assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${assets[@]}" -I "$FRAMEWORK" \
    "${res_args[@]}" --extra-packages "$extra" -J "$T/generated-sources/r" -F "$apk" 2>&1
  # R is compiled here, apart from the sources (the pom's excludes must not reach it).
  find "$T/generated-sources/r" -name R.java > "$T/android/r-files"
  javac -nowarn --release 17 -encoding UTF-8 -d "$T/classes" @"$T/android/r-files" 2>&1
  touch "$astamp"
fi

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$apk
android_custom_package=$APP_PKG
PROPS
