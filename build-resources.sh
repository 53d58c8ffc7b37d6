#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin) after maven-dependency-plugin has copied the AARs to target/aars
# and target/test-aars. Unpacks each AAR's classes onto the class path, compiles the app's and the
# AARs' resources with Debian's aapt into target/resources.apk, generates the libraries' R classes,
# and writes the config through which Robolectric finds the resources.
set -euo pipefail
cd "$(dirname "$0")"
base=$PWD
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/tmp"

# unpack AAR_FILE CLASSES_DIR: unpacks the AAR and its jars; prints the unpacked folder
unpack() {
    local d=$t/aar/$(basename "$1" .aar)
    mkdir -p "$d"
    (cd "$d" && jar xf "$1")
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
    done
    echo "$d"
}

res=()
packages=()
for aar in "$t"/aars/*.aar; do
    d=$(unpack "$aar" "$t/classes")
    if [ -d "$d/res" ]; then
        # aapt v1 rejects <id name=".."/> and a format on a re-declared android: attr.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$t"/test-aars/*.aar; do
    unpack "$aar" "$t/test-classes" > /dev/null
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.apk"
# The app keeps its own src/main/java/.../R.java, whose ids res/values/public.xml pins.
rm "$t/generated-sources/r/com/dalvanor/thenandnow/R.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.dalvanor.thenandnow
EOF
