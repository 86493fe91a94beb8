#!/usr/bin/env bash
# Android steps Maven has no plugin for here: unpacks the AARs (their classes onto the class path,
# their res to aapt), makes R and the resource APK with Debian's aapt, the AIDL interfaces with
# Debian's aidl, and the test_config.properties through which Robolectric finds the app.
set -euo pipefail
base=$1
t=$base/target
rm -rf "$t/aar-x" "$t/generated-sources/r" "$t/generated-sources/aidl"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/generated-sources/aidl"
res=()
pkgs=()
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    d=$t/aar-x/$name
    unzip -q -o "$aar" -d "$d"
    case $name in
        androidx.test*) out=$t/test-classes ;;
        *) out=$t/classes ;;
    esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.apk"
for f in $(find "$base/src/main/aidl" -name '*.aidl'); do
    aidl -I"$base/src/main/aidl" -o"$t/generated-sources/aidl" "$f"
done
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.shxjwl.xlddw
PROPS
