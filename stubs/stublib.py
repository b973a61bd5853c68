"""Shared code of the stand-ins in this folder (not a program itself).

The stand-ins replace outside programs that cannot be had here (nmrPipe, nmrDraw and the
Rowland NMR Toolkit's rnmrtk, msa and msa_2d) for this project's runs and tests. This module
holds what several of them need: a Fourier transform in the NMR display convention, phase
correction, the NMRPipe 512-word header, and the Rowland toolkit .sec/.par file pair.
Python 3 standard library only.
"""

import cmath
import itertools
import math
import os
import struct

# ---------------------------------------------------------------- Fourier transform


def fft(x, sign):
    """Discrete Fourier transform sum_n x[n] exp(sign*2*pi*i*n*k/N), unnormalised.
    Radix-2 for powers of two, a plain DFT for other sizes."""
    n = len(x)
    if n == 0:
        return []
    if n & (n - 1):
        return [sum(x[m] * cmath.exp(sign * 2j * math.pi * m * k / n) for m in range(n))
                for k in range(n)]
    a = list(x)
    j = 0
    for i in range(1, n):
        bit = n >> 1
        while j & bit:
            j ^= bit
            bit >>= 1
        j |= bit
        if i < j:
            a[i], a[j] = a[j], a[i]
    length = 2
    while length <= n:
        half = length // 2
        tw = [cmath.exp(sign * 2j * math.pi * k / length) for k in range(half)]
        for start in range(0, n, length):
            for k in range(half):
                u = a[start + k]
                v = a[start + k + half] * tw[k]
                a[start + k] = u + v
                a[start + k + half] = u - v
        length <<= 1
    return a


def nmr_ft(x):
    """Time domain to spectrum. Spectrum point j (0-based) of N lies at the offset
    (N/2 - j) * SW / N from the carrier: high frequency on the left, carrier at N/2."""
    return fft([v if m % 2 == 0 else -v for m, v in enumerate(x)], +1)


def nmr_ift(y):
    """Inverse of nmr_ft."""
    n = len(y)
    return [(v if m % 2 == 0 else -v) / n for m, v in enumerate(fft(y, -1))]


def phase(y, p0, p1):
    """Multiply point j of N by exp(i * (p0 + p1 * j / N) degrees)."""
    n = len(y)
    return [v * cmath.exp(1j * math.radians(p0 + p1 * j / n)) for j, v in enumerate(y)]

# ---------------------------------------------------------------- NMRPipe header

HEADER_FLOATS = 512
HEADER_BYTES = 4 * HEADER_FLOATS
FDDIMCOUNT = 9
FDDIMORDER = 24          # 24..27: dimension code (1..4 = F1..F4) of the X, Y, Z, A axes
FDF2LABEL = 16           # float index; labels are 8 bytes: F2 16, F1 18, F3 20, F4 22
FDSIZE = 99
FDSPECNUM = 219
FDQUADFLAG = 106
FDCOMMENT = 312          # float index, 160 bytes
# per dimension code 1..4 (F1..F4)
QUADFLAG = {1: 55, 2: 56, 3: 51, 4: 54}
FTFLAG = {1: 222, 2: 220, 3: 13, 4: 31}
SW = {1: 229, 2: 100, 3: 11, 4: 29}
OBS = {1: 218, 2: 119, 3: 10, 4: 28}
ORIG = {1: 249, 2: 101, 3: 12, 4: 30}
CAR = {1: 67, 2: 66, 3: 68, 4: 69}
CENTER = {1: 80, 2: 79, 3: 81, 4: 82}
P0 = {1: 245, 2: 109, 3: 60, 4: 62}
P1 = {1: 246, 2: 110, 3: 61, 4: 63}
LABEL = {1: 18, 2: 16, 3: 20, 4: 22}
DEFAULT_ORDER = [2, 1, 3, 4]


def pipe_endian(head_bytes):
    """Byte order ('>' or '<') in which float 2 is 2.345, else None."""
    for e in ('>', '<'):
        if abs(struct.unpack(e + 'f', head_bytes[8:12])[0] - 2.345) < 1e-5:
            return e
    return None


def axis_code(header, axis):
    """Dimension code (1..4) of axis 0..3 (X, Y, Z, A)."""
    code = int(header[FDDIMORDER + axis])
    return code if code in QUADFLAG else DEFAULT_ORDER[axis]


def label(head_bytes, code):
    raw = head_bytes[4 * LABEL[code]:4 * LABEL[code] + 8]
    return raw.split(b'\0')[0].decode('ascii', 'replace')

# ---------------------------------------------------------------- Rowland toolkit .sec/.par


class RowlandError(Exception):
    pass


def par_name(path):
    """The .par file of a .sec/.par pair, given either name."""
    stem, ext = os.path.splitext(path)
    return stem + '.par' if ext.lower() in ('.sec', '.par') else path + '.par'


def sec_name(path):
    stem, ext = os.path.splitext(path)
    return stem + '.sec' if ext.lower() in ('.sec', '.par') else path + '.sec'


class Section:
    """An N-D Rowland data set. dims are in Rowland order (t1 first); each dim is a dict with
    dom ('t' or 'f'), n (points), k (numbers per point: 2 complex, 1 real), sw, sf, ppm,
    cphase, lphase, quad. order lists the dims fastest first; data holds the numbers with
    every complex dim interleaved (real, imaginary) along its own axis."""

    def __init__(self):
        self.dims = []
        self.order = []
        self.data = []
        self.endian = '>'
        self.comment = ''

    def lengths(self):
        return [d['n'] * d['k'] for d in self.dims]

    def strides(self, lengths=None):
        lengths = lengths or self.lengths()
        s = [0] * len(self.dims)
        step = 1
        for d in self.order:
            s[d] = step
            step *= lengths[d]
        return s

    def map_dim(self, d, func, new_n=None, new_k=None):
        """Replace every vector along dim d by func(vector of complex); the result has new_n
        points, stored complex if new_k is 2, real parts only if 1."""
        old_len = self.lengths()
        k = self.dims[d]['k']
        new_n = self.dims[d]['n'] if new_n is None else new_n
        new_k = k if new_k is None else new_k
        new_len = list(old_len)
        new_len[d] = new_n * new_k
        os_, ns = self.strides(old_len), self.strides(new_len)
        out = [0.0] * math.prod(new_len)
        others = [e for e in self.order if e != d]
        data = self.data
        for combo in itertools.product(*[range(old_len[e]) for e in others]):
            ob = sum(os_[e] * i for e, i in zip(others, combo))
            nb = sum(ns[e] * i for e, i in zip(others, combo))
            st = os_[d]
            if k == 2:
                vec = [complex(data[ob + st * 2 * p], data[ob + st * (2 * p + 1)])
                       for p in range(self.dims[d]['n'])]
            else:
                vec = [complex(data[ob + st * p], 0.0) for p in range(self.dims[d]['n'])]
            res = func(vec)
            st = ns[d]
            for p, v in enumerate(res):
                if new_k == 2:
                    out[nb + st * 2 * p] = v.real
                    out[nb + st * (2 * p + 1)] = v.imag
                else:
                    out[nb + st * p] = v.real
        self.data = out
        self.dims[d]['n'] = new_n
        self.dims[d]['k'] = new_k

    def zero_unsampled(self, dims, sampled):
        """Zero every point whose indexes along dims (a tuple of 0-based points) is not in
        the set sampled."""
        lengths = self.lengths()
        st = self.strides(lengths)
        all_dims = list(range(len(self.dims)))
        for idx in itertools.product(*[range(n) for n in lengths]):
            key = tuple(idx[d] // self.dims[d]['k'] for d in dims)
            if key not in sampled:
                self.data[sum(st[d] * idx[d] for d in all_dims)] = 0.0


def read_section(path):
    """Read a .sec/.par pair; path names either file."""
    try:
        return _read_section(par_name(path), sec_name(path))
    except (ValueError, IndexError, KeyError) as e:
        raise RowlandError('Missing/invalid parameter file %s: %s' % (par_name(path), e))


def _read_section(par, sec):
    try:
        with open(par) as f:
            lines = f.read().splitlines()
    except OSError as e:
        raise RowlandError('Unable to open parameter file %s: %s' % (par, e.strerror))
    s = Section()
    values, layout, skip = {}, None, 0
    for line in lines:
        words = line.split()
        if not words:
            continue
        key = words[0].lower()
        if key == 'format':
            text = line.lower()
            s.endian = '<' if 'little-endian' in text else '>'
            if 'ieee-float' not in text:
                raise RowlandError('Illegal value in format line of %s: only ieee-float' % par)
            nums = [w for w in words[1:] if w.isdigit()]
            skip = int(nums[0]) if nums else 0
        elif key == 'layout':
            layout = words[1:]
        elif key == 'comment':
            s.comment = line.split(None, 1)[1].strip().strip('\'"') if len(words) > 1 else ''
        else:
            values[key] = words[1:]
    if 'n' not in values or 'dom' not in values or layout is None:
        raise RowlandError('Missing/invalid parameter file %s: needs dom, N and layout lines'
                           % par)
    n = values['n']
    if len(n) % 2:
        raise RowlandError('Missing/invalid N line in %s' % par)
    for i in range(0, len(n), 2):
        s.dims.append({'n': int(n[i]), 'k': 2 if n[i + 1].upper() == 'C' else 1,
                       'dom': 't', 'quad': None})
    for d, dom in enumerate(values['dom']):
        s.dims[int(dom[1:]) - 1]['dom'] = dom[0].lower()
    defaults = {'sw': 4000.0, 'sf': 399.65, 'ppm': 4.77, 'cphase': 0.0, 'lphase': 0.0}
    for key, dflt in defaults.items():
        vals = values.get(key, [])
        for d, dim in enumerate(s.dims):
            dim[key] = float(vals[d]) if d < len(vals) else dflt
    for d, q in enumerate(values.get('quad', [])):
        if d < len(s.dims):
            s.dims[d]['quad'] = q
    # layout terms, slowest first: tD:2n (complex interleaved) or tD:n (real),
    # tD:n tD-0:2 (interleaved), tD-0:2 tD:n (real and imaginary as complete blocks);
    # f in place of t for frequency domain, which overrides the dom line
    complete = [False] * len(s.dims)
    i = 0
    while i < len(layout):
        term = layout[i]
        dim = int(term[1:term.index(':')].split('-')[0]) - 1
        s.dims[dim]['dom'] = term[0].lower()
        if '-0:' in term:
            complete[dim] = True
            i += 2
        elif i + 1 < len(layout) and '-0:' in layout[i + 1]:
            i += 2
        else:
            i += 1
        s.order.insert(0, dim)
    if sorted(s.order) != list(range(len(s.dims))):
        raise RowlandError('Missing/invalid layout line in %s' % par)
    total = math.prod(s.lengths())
    try:
        with open(sec, 'rb') as f:
            raw = f.read()
    except OSError as e:
        raise RowlandError('Unable to open data file %s: %s' % (sec, e.strerror))
    if len(raw) - skip != 4 * total:
        raise RowlandError('Insufficient data in %s: %d bytes, expected %d'
                           % (sec, len(raw) - skip, 4 * total))
    filedata = struct.unpack('%s%df' % (s.endian, total), raw[skip:])
    if not any(complete):
        s.data = list(filedata)
        return s
    # rearrange complete-block dims to interleaved
    lengths = s.lengths()
    st = s.strides(lengths)
    s.data = [0.0] * total
    for idx in itertools.product(*[range(n) for n in lengths]):
        foff = 0
        for d, a in enumerate(idx):
            if complete[d]:
                a = (a % 2) * s.dims[d]['n'] + a // 2
            foff += st[d] * a
        s.data[sum(st[d] * a for d, a in enumerate(idx))] = filedata[foff]
    return s


def write_section(s, path):
    """Write s as a .sec/.par pair; path names either file."""
    with open(sec_name(path), 'wb') as f:
        f.write(struct.pack('%s%df' % (s.endian, len(s.data)), *s.data))
    cols = lambda key, fmt: ' '.join(fmt % d[key] for d in s.dims)
    lines = [
        'dom ' + ' '.join('%s%d' % (d['dom'], i + 1) for i, d in enumerate(s.dims)),
        'N ' + ' '.join('%d %s' % (d['n'], 'C' if d['k'] == 2 else 'R') for d in s.dims),
        'sw ' + cols('sw', '%.6g'),
        'sf ' + cols('sf', '%.8g'),
        'ppm ' + cols('ppm', '%.6g'),
        'cphase ' + cols('cphase', '%.6g'),
        'lphase ' + cols('lphase', '%.6g'),
    ]
    if all(d['quad'] for d in s.dims):
        lines.append('quad ' + ' '.join(d['quad'] for d in s.dims))
    lines.append('format %s-endian ieee-float'
                 % ('little' if s.endian == '<' else 'big'))
    lines.append('layout ' + ' '.join('%s%d:%d' % (s.dims[d]['dom'], d + 1,
                                                   s.dims[d]['n'] * s.dims[d]['k'])
                                      for d in reversed(s.order)))
    if s.comment:
        lines.append('comment "%s"' % s.comment)
    with open(par_name(path), 'w') as f:
        f.write('\n'.join(lines) + '\n')


def section_stem():
    """The emulated shared-memory section of the toolkit: $RNMRTK_SECTION (a path without
    extension), default rnmrtk_section in the current directory."""
    return os.environ.get('RNMRTK_SECTION') or 'rnmrtk_section'


def read_schedule(path, columns):
    """Read a schedule written base 1 (one row per sampled increment, '#' lines are
    comments; with a '#' header the last column is a count). Returns 0-based tuples."""
    try:
        with open(path) as f:
            lines = f.read().splitlines()
    except OSError as e:
        raise RowlandError('Unable to open schedule file %s: %s' % (path, e.strerror))
    counted = any(l.lstrip().startswith('#') for l in lines)
    rows = []
    for line in lines:
        line = line.split('#', 1)[0].strip()
        if not line:
            continue
        words = line.split()
        if counted:
            words = words[:-1]
        try:
            row = tuple(int(w) - 1 for w in words)
        except ValueError:
            row = ()
        if len(row) != columns or min(row) < 0:
            raise RowlandError('Invalid sample "%s" in schedule file %s' % (line, path))
        rows.append(row)
    if not rows:
        raise RowlandError('Insufficient samples: schedule file %s is empty' % path)
    return rows


def check_time_dim(s, token):
    """0-based index of the dim named tD, which must be complex time-domain data."""
    t = token.lower()
    if not (t[:1] == 't' and t[1:].isdigit() and 1 <= int(t[1:]) <= len(s.dims)):
        raise RowlandError('Missing/invalid dimension %s for %d-D data' % (token, len(s.dims)))
    d = int(t[1:]) - 1
    if s.dims[d]['k'] != 2 or s.dims[d]['dom'] != 't':
        raise RowlandError('Missing/invalid dimension %s: not complex time-domain data' % token)
    return d


def reconstruct(s, dims, sizes, phases):
    """The plain work of msa and msa_2d: zero fill each of dims to its size, Fourier transform
    it and apply its (p0, p1) phase. Returns the test value: the relative deviation of the
    transformed energy from Parseval's theorem."""
    energy_in = sum(v * v for v in s.data)
    scale = 1
    for d, size, (p0, p1) in zip(dims, sizes, phases):
        old = s.dims[d]['n']
        s.map_dim(d, lambda v: phase(nmr_ft(v + [0j] * (size - old)), p0, p1), size)
        s.dims[d].update(dom='f', cphase=p0, lphase=p1)
        scale *= size
    energy_out = sum(v * v for v in s.data)
    return abs(energy_out / (scale * energy_in) - 1.0) if energy_in else 0.0


def report(program, mode, value, default, test):
    """The reply lines the caller parses. The stand-in does no entropy maximisation; it ties
    lambda and aim by the rule lambda * aim = def."""
    if mode == 'AIM':
        aim, lam = value, default / value
    else:
        aim, lam = default / value, value
    print(' %s: %s mode, def %g' % (program, mode, default))
    print(' Lambda = %g' % lam)
    print(' Test = %.3g' % test)
    print(' Achieved Aim = %g' % aim, flush=True)
