#!/bin/sh
# Unpacks the AARs that Maven resolved (classes into target/classes or target/test-classes) and
# makes R and target/resources.ap_ from the app's and the AARs' resources with Debian's aapt.
set -e
cd "$(dirname "$0")"
T=target
rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/aapt
RES=""; PKGS=""
unpack() {
    for a in $(tr ':' ' ' < "$1"); do
        d=$T/aar/$(basename "$a" .aar)
        unzip -qo "$a" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
        if [ -d "$d/res" ] && [ "$2" = $T/classes ]; then
            find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
            RES="$RES -S $d/res"
        fi
        if [ -s "$d/R.txt" ]; then
            PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
        fi
    done
}
unpack $T/aars.txt $T/classes
unpack $T/test-aars.txt $T/test-classes
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $RES \
    --extra-packages "${PKGS#:}" -J $T/generated-sources/aapt -F $T/resources.ap_
