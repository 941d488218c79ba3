#!/bin/bash
# Run by Maven in target/: unpacks the AARs, makes R and the resource package with aapt, and tells
# Robolectric where they are. Arguments: the project folder and framework-res.apk.
set -e
base=$1
mkdir -p classes test-classes/com/android/tools generated-sources/r

# Each AAR goes to aars/<name>/; its classes.jar is unpacked where javac and surefire see it.
unpack() {
    for a in "$1"/*.aar; do
        n=$(basename "$a" .aar)
        mkdir -p "aars/$n"
        (cd "aars/$n" && jar xf "../../$a")
        if [ -f "aars/$n/classes.jar" ]; then (cd "$2" && jar xf "../aars/$n/classes.jar"); fi
    done
}
unpack aar-files classes
unpack test-aar-files test-classes

res=()
packages=''
for a in aar-files/*.aar; do
    d=aars/$(basename "$a" .aar)
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    packages="$packages:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
done

aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" -I "$2" \
    --extra-packages "${packages#:}" -J generated-sources/r -F resources.ap_

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
    "$base/src/main/AndroidManifest.xml" "$PWD/resources.ap_" com.mivorio.dev736739.app830899 \
    > test-classes/com/android/tools/test_config.properties
