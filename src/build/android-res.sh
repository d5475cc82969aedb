#!/usr/bin/env bash
# Android resources for the Maven build (called by exec-maven-plugin in generate-sources):
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test},
#     puts their classes on the class path (target/classes, target/test-classes);
#  2. runs Debian's aapt over src/main/res and the AARs' res, making R.java for the app, its two
#     embedded SDK packages and every library package, and the resource APK Robolectric loads
#     (assets included, since Robolectric 4.18 reads them from that APK only).
# Fix-ups let aapt 1 read newer AAR resources; library R classes are slimmed to subclasses of the app's R.
set -euo pipefail
BASE="$1"; TARGET="$2"
AARS="$TARGET/aars"; GEN="$TARGET/generated-sources/aapt"; OUT="$TARGET/aapt"
APP_PACKAGE=com.meldarix.wlhy.vhc
OWN_EXTRA=com.pelmelix.majorcstm.sdk.auth:com.belretra.esignsdk
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$AARS" "$GEN" "$OUT"
mkdir -p "$AARS" "$GEN" "$OUT/assets" "$TARGET/classes" "$TARGET/test-classes"

unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

for scope in main test; do
  classes="$TARGET/classes"; [ "$scope" = test ] && classes="$TARGET/test-classes"
  for aar in "$TARGET/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir="$AARS/$scope/$name"
    mkdir -p "$dir"; unz "$aar" "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unz "$jar" "$classes"
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
  done
done
rm -rf "$TARGET/aar-files"

S_ARGS=(-S "$BASE/src/main/res"); EXTRA="$OWN_EXTRA"
for dir in "$AARS"/main/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"\s*/>#<attr name="\1"/>#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    S_ARGS+=(-S "$dir/res")
  fi
  if { [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; } || [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && EXTRA="$EXTRA:$pkg"
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$OUT/assets/"
done
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$OUT/assets/"

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${S_ARGS[@]}" -A "$OUT/assets" \
  -I "$FRAMEWORK" -J "$GEN" --extra-packages "$EXTRA" -F "$OUT/resources.ap_"

# Keep the app's R (inner classes made non-final so library R classes can extend them; the fields
# stay constants, so the screens can still switch on R.id); every other R extends it.
APP_R="$GEN/${APP_PACKAGE//.//}/R.java"
sed -i -E 's/public static final class ([a-z_]+) \{/public static class \1 {/' "$APP_R"
types=$(sed -n -E 's/^    public static class ([a-z_]+) \{.*/\1/p' "$APP_R")
find "$GEN" -name R.java | while read -r r; do
  [ "$r" = "$APP_R" ] && continue
  pkg=$(sed -n -E 's/^package ([^;]+);/\1/p' "$r")
  {
    echo "package $pkg;"
    echo "public final class R {"
    for t in $types; do echo "    public static final class $t extends $APP_PACKAGE.R.$t {}"; done
    echo "}"
  } > "$r"
done
