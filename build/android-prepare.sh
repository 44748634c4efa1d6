#!/usr/bin/env bash
# Unpacks the AARs Maven copied into $1/aars: their classes go to $1/classes (the compiler's
# and surefire's class path), their res/ to aapt. Debian's aapt then makes R for the app and every
# library package, and the resource APK plus the config Robolectric reads.
set -euo pipefail
out=$1; base=$2
mkdir -p "$out/classes" "$out/aar" "$out/assets" "$out/generated-sources/r" "$out/test-config/com/android/tools"
resargs=(); pkgs=()
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar); dir="$out/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"; done
        # this aapt predates the <id> tag and forward @id references: write them in their older forms
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
            find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        fi
    fi
    # their assets (fonts) go into the resource APK, as a device build merges them
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$out/assets/"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    case "$name" in com.android.support*|android.arch*) ;; # support libraries: classes only, their R from below
        *) [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resargs+=(-S "$dir/res") && pkgs+=("$pkg") ;;
    esac
    case "$name" in com.android.support*) pkgs+=("$pkg") ;; esac
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$out/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resargs[@]}" -A "$out/assets" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/resources.ap_"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.torremex.www.wardrestaurant
PROPS
