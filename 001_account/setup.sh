#!/bin/sh
# Puts the CJK fonts that the PDF printouts load (system.Constants.FONT_PATH = webtool/font/,
# bsmi00lp.ttf for TC, gbsn00lp.ttf for SC) in place from Debian's packages. Safe to run again.
set -e
cd "$(dirname "$0")"
mkdir -p webtool/font
for f in bsmi00lp gbsn00lp; do
    [ -f webtool/font/$f.ttf ] && continue
    if ! dpkg -s fonts-arphic-$f >/dev/null 2>&1; then
        apt-get update -qq
        DEBIAN_FRONTEND=noninteractive apt-get install -y -qq fonts-arphic-$f
    fi
    ln -sf "$(dpkg -L fonts-arphic-$f | grep "/$f.ttf\$")" webtool/font/$f.ttf
done
