#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aar (classes onto the class paths, res into
# aapt) and compiles the app's and their resources with Debian's aapt into target/resources.ap_.
# The library R classes go to target/gen; aapt's R for the app is kept aside, src's R.java stays.
set -eu
t=target
rm -rf $t/aar-x $t/gen
mkdir -p $t/classes $t/test-classes $t/gen
res=(-S src/main/res)
pkgs=()
for f in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$f" .aar)
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    case $(basename "$f") in
        androidx.test.*) unzip -qo "$d/classes.jar" -d $t/test-classes; continue ;;
    esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/gen \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
mv $t/gen/com/lanrono/g4xstream/R.java $t/aapt-R.java
