#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that copy-dependencies put in target/aars
# (classes.jar onto the class path, res/ into aapt) and has Debian's aapt write R and the
# resources.ap_ that Robolectric reads.
set -e
cd "$(dirname "$0")"
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=()
packages=()
for aar in $(find "$target/aars" -name '*.aar' | sort); do
    rel=${aar#"$target/aars/"}
    dir=$target/aar/${rel//\//_}
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar" classes.jar R.txt AndroidManifest.xml res)
    out=$target/classes
    case $aar in */androidx/test/*) out=$target/test-classes ;; esac
    [ -f "$dir/classes.jar" ] && (cd "$out" && jar xf "$dir/classes.jar")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
