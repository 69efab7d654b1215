#!/bin/sh
# Build step for the Android parts that Maven has no plugin for (run by exec-maven-plugin in generate-sources):
# the Cordova framework from npm, the AARs' classes on the class path, resources linked by Debian's aapt into
# R classes and a resource apk for Robolectric, and the native stand-ins under stubs/ built with gcc.
# Arguments: target directory, cordova-android version, framework-res.apk, the JDK's home.
set -e
target=$1; cordova=$2; framework=$3; jdk=$4

if [ ! -f node_modules/cordova-android/package.json ] || ! grep -q "\"version\": \"$cordova\"" node_modules/cordova-android/package.json; then
    npm install --no-save --no-package-lock --ignore-scripts "cordova-android@$cordova"
fi

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/native"
for scope in main test; do
    for file in "$target/aar-files/$scope"/*.aar; do
        [ -f "$file" ] || continue
        dir="$target/aars/$scope/$(basename "$file" .aar)"
        [ -d "$dir" ] && [ "$dir" -nt "$file" ] && continue
        rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$file" -d "$dir"
    done
done
res=""; packages=""
for aar in "$target"/aars/main/*/; do
    [ -f "$aar/classes.jar" ] && unzip -qqo "$aar/classes.jar" -d "$target/classes"
    for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qqo "$jar" -d "$target/classes"; done
    if [ -d "$aar/res" ]; then
        # aapt 29 reads <id name=".."/> inside <resources> only as <item type="id" name=".."/>
        find "$aar/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name=\("[^"]*"\)/>|<item type="id" name=\1/>|g' {} +
        res="$res -S $aar/res"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
for aar in "$target"/aars/test/*/; do
    [ -f "$aar/classes.jar" ] && unzip -qqo "$aar/classes.jar" -d "$target/test-classes"
done

# R packages that the code imports besides the manifest's own
for pkg in $(cat src/main/r-packages 2>/dev/null); do packages="$packages:$pkg"; done

rm -rf "$target/assets"; mkdir -p "$target/assets/www"
[ -d src/main/assets ] && cp -r src/main/assets/. "$target/assets/"
cp node_modules/cordova-android/templates/project/assets/www/cordova.js "$target/assets/www/"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A "$target/assets" \
    -I "$framework" --extra-packages "${packages#:}" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=com.belravel.ncaa.ncsu
PROPS

# native stand-ins: each stubs/<dir>/jni holds the C sources of one library, named by its dir's jni/NAME file
for lib in stubs/*/jni; do
    [ -d "$lib" ] || continue
    name=$(cat "$lib/NAME")
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/lib$name.so" "$lib"/*.c -lm
done
