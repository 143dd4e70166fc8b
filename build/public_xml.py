#!/usr/bin/env python3
"""Pins R.java's ids on the resources that res/ defines: writes a public.xml for aapt.
Usage: public_xml.py R.java RES_DIR OUT_PUBLIC_XML"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res_dir, out = sys.argv[1:4]

# (type, R name) -> id, from R.java
ids, cur = {}, None
for line in open(r_java, encoding='utf-8'):
    m = re.search(r'class (\w+)', line)
    if m:
        cur = m.group(1)
    m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)', line)
    if m:
        ids[(cur, m.group(1))] = int(m.group(2), 0)

# (type, R name) -> resource name, from res/ (ids from values/ only: aapt refuses to pin an id that only
# a layout's @+id defines)
defined = {}
def define(rtype, name):
    defined[(rtype, name.replace('.', '_'))] = name

VALUE_TYPES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'integer': 'integer', 'bool': 'bool',
               'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'style': 'style',
               'attr': 'attr', 'plurals': 'plurals', 'drawable': 'drawable', 'fraction': 'fraction'}
for folder in sorted(os.listdir(res_dir)):
    rtype = folder.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res_dir, folder))):
        path = os.path.join(res_dir, folder, f)
        if rtype != 'values':
            define(rtype, f.split('.')[0])
        if not f.endswith('.xml'):
            continue
        root = ET.parse(path).getroot()
        if rtype == 'values':
            for el in root:
                if el.tag == 'item' and el.get('type'):
                    define(el.get('type'), el.get('name'))
                elif el.tag == 'declare-styleable':
                    for a in el.iter('attr'):
                        if not a.get('name').startswith('android:'):
                            define('attr', a.get('name'))
                elif el.tag in VALUE_TYPES:
                    define(VALUE_TYPES[el.tag], el.get('name'))

with open(out, 'w', encoding='utf-8') as w:
    w.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (rtype, rname), value in sorted(ids.items(), key=lambda e: e[1]):
        name = defined.get((rtype, rname))
        if name is not None:
            w.write('    <public type="%s" name="%s" id="0x%08x" />\n' % (rtype, name, value))
    w.write('</resources>\n')
