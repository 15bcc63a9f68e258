#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied under target/,
# puts their classes on the class path and makes R and the resource package with Debian's aapt v1.
set -euo pipefail
shopt -s nullglob
cd "$1"
T=target FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/lib-res $T/public-res $T/generated-sources/r
mkdir -p $T/aar $T/lib-res $T/public-res/values $T/generated-sources/r $T/classes $T/test-classes

unpack() { # $1 = folder of AARs, $2 = where their classes go
    for a in "$1"/*.aar; do
        local d=$T/aar/$(basename "$a" .aar)
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            unzip -qo "$j" -d "$2" -x 'META-INF/*'
        done
    done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes

# Library res/ copies, rewritten where aapt v1 rejects newer syntax.
packages=() libres=()
for d in $T/aar/*; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    n=$(basename "$d") r=$T/lib-res/$(basename "$d")
    cp -r "$d/res" "$r"
    find "$r" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
    find "$r" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    find "$r" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    libres+=(-S "$r")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ "$p" != androidx.cardview ] && packages+=("$p")
done

aapt_package() {
    aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FW \
        "$@" -S src/main/res "${libres[@]}" -A src/main/assets -F $T/resources.ap_
}

# First pass lists the resource types; the second pins androidx.cardview's hand-written ids
# (src/main/java/androidx/cardview/R.java) and gives every other type a fixed id of its own.
aapt_package
pins=$(awk '/ class /{t=""} / class (attr|color|dimen|style) /{t=$5} t && /static final int /{gsub(/;/,""); n=$5; if (t=="style") gsub(/_/,".",n); printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, n, $7}' \
    src/main/java/androidx/cardview/R.java)
{
    echo '<resources>'
    echo "$pins"
    aapt dump resources $T/resources.ap_ | sed -n 's/.*spec resource 0x[0-9a-f]* [^:]*:\([a-z]*\)\/\([^:]*\):.*/\1 \2/p' |
        awk -v used="1 $(printf '%d ' $(echo "$pins" | sed -n 's/.*id="0x7f\(..\).*/0x\1/p'))" '
        BEGIN { split(used, u, " "); for (i in u) taken[u[i] + 0] = 1 }
        !seen[$1]++ && $1 !~ /^(attr|color|dimen|style)$/ {
            do { id++ } while (id in taken)
            printf "  <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>\n", $1, $2, id }'
    echo '</resources>'
} > $T/public-res/values/public.xml
aapt_package -S $T/public-res -m -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
