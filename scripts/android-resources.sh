#!/usr/bin/env bash
# Build step run by maven-antrun in generate-sources (argument: the target directory).
# Maven puts no AAR on a class path, so each AAR that the dependency plugin copied to
# target/aars is unpacked here: its jars go into target/classes (test AARs into
# target/test-classes), and its resources, adapted for Debian's aapt (v1), are linked with the
# app's res/ into target/app.apk, which Robolectric loads; aapt also writes the libraries' R.java.
set -euo pipefail
T="$1"
RES_OUT="$T/generated-sources/r"

unpack() { # $1 = kind (main|test), $2 = class folder
  mkdir -p "$T/aar/$1" "$2"
  for a in "$T/aars/$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$T/aar/$1/$(basename "$a" .aar)"
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA'; fi
    done
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"

# The AARs' resources were written for aapt2; these edits let aapt v1 read them.
for d in "$T"/aar/main/*/res; do
  [ -d "$d" ] || continue
  find "$d" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' \
    -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
  find "$d" \( -path '*/layout*/*.xml' -o -path '*/xml*/*.xml' -o -path '*/menu*/*.xml' \) -print0 \
    | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
done

# aapt v1 cannot read the android-all 15 jar: link against android-all 14's framework resources.
rm -f "$T/framework.apk"
(cd "$T/framework" && zip -q "$T/framework.apk" AndroidManifest.xml resources.arsc)

sargs=() pkgs=()
for d in "$T"/aar/main/*; do
  [ -d "$d/res" ] && sargs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    case "$p" in com.jaltadex.voicemic|androidx.drawerlayout|androidx.recyclerview|"") ;; *) pkgs+=("$p") ;; esac
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$RES_OUT" && mkdir -p "$RES_OUT"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$T/framework.apk" \
  -S src/main/res "${sargs[@]}" -J "$RES_OUT" --extra-packages "$extra" -F "$T/app.apk"

# These three R classes are committed with the sources.
rm -f "$RES_OUT/com/jaltadex/voicemic/R.java" "$RES_OUT/androidx/drawerlayout/R.java" \
  "$RES_OUT/androidx/recyclerview/R.java"
