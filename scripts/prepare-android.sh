#!/usr/bin/env bash
# Prepares the Android parts that Maven cannot handle by itself.
# Run by exec-maven-plugin at generate-sources, from the project folder, after
# maven-dependency-plugin has copied the AndroidX AARs into target/aar (phase initialize).
#  1. unzips each AAR into target/aar-unpacked/<name>/ and its classes.jar (plus any libs/*.jar)
#     into target/classes (for javac and the tests) and target/aar-classes (for compile checks);
#     AARs that only the tests bring (target/aar-test less target/aar) go to target/test-classes;
#  2. links the app's and the AARs' resources with Debian's aapt into target/res.apk and writes
#     the R classes (app package + every AAR package) to target/generated-sources/r;
#  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail

BASE="$(pwd)"
TARGET="$BASE/target"
AAR_DIR="$TARGET/aar"
UNPACKED="$TARGET/aar-unpacked"
CLASSES="$TARGET/classes"
AAR_CLASSES="$TARGET/aar-classes"
R_DIR="$TARGET/generated-sources/r"
RES_APK="$TARGET/res.apk"
MANIFEST="$BASE/src/main/AndroidManifest.xml"
APP_PACKAGE="com.belrito.ucaas.connect"
FRAMEWORK_RES="/usr/share/android-framework-res/framework-res.apk"

command -v aapt >/dev/null || { echo "prepare-android: aapt not found (apt-get install -y aapt)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "prepare-android: unzip not found (apt-get install -y unzip)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "prepare-android: $FRAMEWORK_RES missing (apt-get install -y android-framework-res)" >&2; exit 1; }
[ -f "$MANIFEST" ] || { echo "prepare-android: $MANIFEST missing" >&2; exit 1; }

# Unzips the classes of a jar into a folder, leaving META-INF out (quiet when a jar has none).
unzip_classes() {
  unzip -q -o "$1" -x 'META-INF/*' -d "$2" 2>&1 | { grep -v 'excluded filename not matched' >&2 || true; }
}

rm -rf "$UNPACKED" "$AAR_CLASSES" "$R_DIR"
mkdir -p "$UNPACKED" "$CLASSES" "$AAR_CLASSES" "$R_DIR"

res_args=()
[ -d "$BASE/src/main/res" ] && res_args+=(-S "$BASE/src/main/res")
packages=()

shopt -s nullglob
for aar in "$AAR_DIR"/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$UNPACKED/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip_classes "$jar" "$CLASSES"
    unzip_classes "$jar" "$AAR_CLASSES"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

# AARs that only the tests bring (target/aar-test holds every AAR): classes into test-classes.
mkdir -p "$TARGET/test-classes"
for aar in "$TARGET"/aar-test/*.aar; do
  name="$(basename "$aar" .aar)"
  [ -f "$AAR_DIR/$name.aar" ] && continue
  dir="$UNPACKED/test/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip_classes "$jar" "$TARGET/test-classes"
  done
done

# The library packages; drop repeats and the app's own package.
extra=""
for pkg in "${packages[@]}"; do
  [ "$pkg" = "$APP_PACKAGE" ] && continue
  case ":$extra:" in *":$pkg:"*) continue ;; esac
  extra="${extra:+$extra:}$pkg"
done

asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args+=(-A "$BASE/src/main/assets")

aapt package -f -m \
  -J "$R_DIR" \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --auto-add-overlay \
  --extra-packages "$extra" \
  -F "$RES_APK"

config_dir="$TARGET/test-classes/com/android/tools"
mkdir -p "$config_dir"
cat > "$config_dir/test_config.properties" <<PROPS
android_resource_apk=$RES_APK
android_merged_manifest=$MANIFEST
android_custom_package=$APP_PACKAGE
PROPS
