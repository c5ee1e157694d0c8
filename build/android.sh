#!/usr/bin/env bash
# Unpacks the AAR libraries, links the app's and the libraries' resources with aapt (R classes and
# a resource APK) and tells Robolectric where they are. Run by Maven in generate-sources.
set -euo pipefail
pkg=$1
target=$PWD/target
rm -rf "$target/aar" && mkdir -p "$target/aar" "$target/classes" "$target/test-libs" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$target"/aars/*/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    unzip -qo "$aar" -d "$dir"
    classes=$target/classes
    case $name in monitor-*) classes=$target/test-libs ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        # aapt1 reads neither <id name=..> nor a format on android: attributes in declare-styleable
        find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
            's/<id name=/<item type="id" name=/g; s/(<attr) format="[^"]*"( name="android:)/$1$2/g; s/(<attr name="android:[^"]*") format="[^"]*"/$1/g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay --min-sdk-version 21 \
    --target-sdk-version "$(sed -n 's/.*targetSdkVersion="\([0-9]*\)".*/\1/p' src/main/AndroidManifest.xml)" \
    -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$pkg
PROPS
