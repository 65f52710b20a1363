/*
 * ndspaef.c - a small working replacement of the native library libndspaef for this project.
 *
 * Written from the app's callers (com.sz.ndspaef.effect.JNAEffectRespCurv and the code that
 * calls it; see ../shared/notes/native.md from the repo root), not from any original source. It
 * holds only the 85 functions the app calls, with the arguments in the order the callers pass
 * them (JNA binds by position; the parameter names in the Java interface are not the spec).
 *
 * - effectRespCurv_*: real filter maths, computed locally. The 31 EQ nodes are the 14 biquad
 *   types of NDSP_Biquad_Filter_Type (RBJ audio-EQ-cookbook biquads, first-order sections by the
 *   bilinear transform), evaluated on the unit circle at the handle's sample rate; nodes 31/32
 *   are analog Butterworth / Bessel / Linkwitz-Riley low- and high-pass magnitudes.
 * - ndsp_*: the library keeps no DSP values of its own. Every call is a request sent through the
 *   app's writeCB over the wire defined in stubs/WIRE.md to the DSP-device stand-in, which
 *   answers (in pieces, through ndsp_com_send_data) and sends reports. Out-parameters are
 *   written on every path (zeros when a call fails).
 *
 * Threads: device requests are serialised by req_lock; rx_lock guards the receive buffer and
 * the pending-request slot; ndsp_dev_get_process only reads atomics; each curve handle has its
 * own lock. No lock is held while the report callback runs, and rx_lock is never held while
 * calling writeCB.
 *
 * Build: gcc -shared -fPIC -O2 -Wall -o libndspaef.so ndspaef.c -lpthread -lm
 */
#include <errno.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdatomic.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define PI 3.14159265358979323846

/* Return codes (effect/API_RETURN_VALUE.java). */
enum { OK = 0, E_DISCONNECTED = -2, E_OUT_RANGE = -6, E_FORMAT = -8, E_TIMEOUT = -10 };

/* ------------------------------------------------------------------------------------------ */
/* Response curves                                                                             */
/* ------------------------------------------------------------------------------------------ */

enum { NODE_NONE, NODE_EQ, NODE_XOVER };

typedef struct {
    int kind, enable, valid;    /* valid = 0: parameters give no filter (drawn flat) */
    double b[3], a[3];          /* EQ: biquad coefficients (b2 = a2 = 0 for first order) */
    int hp, func, order;        /* crossover: high-pass?, 0 BW / 1 Bessel / 2 LR, order 1..8 */
    double fc, wn, bc[9];       /* crossover: corner Hz, Bessel -3 dB scale and polynomial */
} Node;

typedef struct {
    pthread_mutex_t lock;
    int nnodes, npoints, showbypass;
    double fs, fmin, fmax;
    Node node[];
} RespCurv;

static void set_ba(Node *n, double b0, double b1, double b2, double a0, double a1, double a2)
{
    n->b[0] = b0; n->b[1] = b1; n->b[2] = b2;
    n->a[0] = a0; n->a[1] = a1; n->a[2] = a2;
}

/* Coefficients of one EQ band; returns 0 (flat) for parameters that give no filter. */
static int eq_coeffs(Node *n, int type, double g, double q, double f, double fs)
{
    double w, c, s, al, A, sq, K;

    if (!(f > 0 && f < fs / 2 && q > 0 && isfinite(q) && fabs(g) <= 100) || type < 0 || type > 13)
        return 0;
    w = 2 * PI * f / fs;
    c = cos(w);
    s = sin(w);
    al = s / (2 * q);
    A = pow(10, g / 40);
    sq = 2 * sqrt(A) * al;
    K = tan(w / 2);
    switch (type) {
    case 0:  set_ba(n, K - 1, K + 1, 0, K + 1, K - 1, 0); break;                 /* AP1 */
    case 1:  set_ba(n, K, K, 0, K + 1, K - 1, 0); break;                         /* LP1 */
    case 2:  set_ba(n, 1, -1, 0, K + 1, K - 1, 0); break;                        /* HP1 */
    case 3:  set_ba(n, A * (1 + A * K), A * (A * K - 1), 0, A + K, K - A, 0); break; /* LS1 */
    case 4:  set_ba(n, A * (A + K), A * (K - A), 0, 1 + A * K, A * K - 1, 0); break; /* HS1 */
    case 5:  set_ba(n, (1 - c) / 2, 1 - c, (1 - c) / 2, 1 + al, -2 * c, 1 - al); break;
    case 6:  set_ba(n, (1 + c) / 2, -(1 + c), (1 + c) / 2, 1 + al, -2 * c, 1 - al); break;
    case 7:  set_ba(n, A * ((A + 1) - (A - 1) * c + sq), 2 * A * ((A - 1) - (A + 1) * c),
                    A * ((A + 1) - (A - 1) * c - sq), (A + 1) + (A - 1) * c + sq,
                    -2 * ((A - 1) + (A + 1) * c), (A + 1) + (A - 1) * c - sq); break;
    case 8:  set_ba(n, A * ((A + 1) + (A - 1) * c + sq), -2 * A * ((A - 1) + (A + 1) * c),
                    A * ((A + 1) + (A - 1) * c - sq), (A + 1) - (A - 1) * c + sq,
                    2 * ((A - 1) - (A + 1) * c), (A + 1) - (A - 1) * c - sq); break;
    case 9:  set_ba(n, 1 + al * A, -2 * c, 1 - al * A, 1 + al / A, -2 * c, 1 - al / A); break;
    case 10: set_ba(n, 1, -2 * c, 1, 1 + al, -2 * c, 1 - al); break;           /* NOTCH */
    case 11: set_ba(n, 1 - al, -2 * c, 1 + al, 1 + al, -2 * c, 1 - al); break; /* AP2 */
    case 12: set_ba(n, s / 2, 0, -s / 2, 1 + al, -2 * c, 1 - al); break;       /* BP2, peak Q */
    case 13: set_ba(n, al, 0, -al, 1 + al, -2 * c, 1 - al); break;             /* BP2, 0 dB */
    }
    return 1;
}

static double biquad_mag2(const Node *n, double w)
{
    double c1 = cos(w), s1 = sin(w), c2 = cos(2 * w), s2 = sin(2 * w);
    double br = n->b[0] + n->b[1] * c1 + n->b[2] * c2, bi = n->b[1] * s1 + n->b[2] * s2;
    double ar = n->a[0] + n->a[1] * c1 + n->a[2] * c2, ai = n->a[1] * s1 + n->a[2] * s2;

    return (br * br + bi * bi) / (ar * ar + ai * ai);
}

/* |H(jw)|^2 of the Bessel low-pass theta_n(0) / theta_n(s) (reverse Bessel polynomial). */
static double bessel_mag2(const Node *n, double w)
{
    double re = 0, im = 0, wk = 1;

    for (int k = 0; k <= n->order; k++, wk *= w) {
        double t = n->bc[k] * wk;
        switch (k & 3) {   /* (jw)^k = w^k * (1, j, -1, -j) */
        case 0: re += t; break;
        case 1: im += t; break;
        case 2: re -= t; break;
        case 3: im -= t; break;
        }
    }
    return n->bc[0] * n->bc[0] / (re * re + im * im);
}

static double fact(int k)
{
    double r = 1;

    while (k > 1)
        r *= k--;
    return r;
}

/* Crossover parameters; Bessel is scaled so that it is -3 dB at fc, like Butterworth. */
static int xover_setup(Node *n, int kind, int func, double f, int slope)
{
    double lo = 0, hi = 10;
    int o = slope + 1;

    if (!(f > 0 && isfinite(f)) || slope < 0 || slope > 7)
        return 0;   /* slope 8 = OFF */
    n->hp = kind != 0;
    n->func = func >= 0 && func <= 2 ? func : 0;   /* 3..6 (LPD/PMB) fall back to Butterworth */
    n->order = o;
    n->fc = f;
    n->wn = 1;
    if (n->func == 1) {
        for (int k = 0; k <= o; k++)
            n->bc[k] = fact(2 * o - k) / ldexp(fact(k) * fact(o - k), o - k);
        for (int i = 0; i < 60; i++) {
            n->wn = (lo + hi) / 2;
            if (bessel_mag2(n, n->wn) > 0.5)
                lo = n->wn;
            else
                hi = n->wn;
        }
    }
    return 1;
}

static double xover_mag2(const Node *n, double f)
{
    double x = n->hp ? n->fc / f : f / n->fc, h;

    if (x > 1e6)
        x = 1e6;   /* far in the stop band already; keeps the polynomials finite */
    if (n->func == 1)
        return bessel_mag2(n, x * n->wn);
    if (n->func == 2 && n->order % 2 == 0) {   /* LR = Butterworth(n/2) squared */
        h = 1 / (1 + pow(x, n->order));
        return h * h;
    }
    return 1 / (1 + pow(x, 2 * n->order));     /* LR of odd order falls back to Butterworth */
}

static double node_db(const RespCurv *c, const Node *n, double f, int ignore_enable)
{
    double m;

    if (!n->valid || (!n->enable && !ignore_enable))
        return 0;
    m = n->kind == NODE_EQ ? biquad_mag2(n, 2 * PI * f / c->fs) : xover_mag2(n, f);
    return 10 * log10(m > 1e-20 ? m : 1e-20);
}

static double axis_f(const RespCurv *c, int i)
{
    if (c->npoints < 2)
        return c->fmin;
    return c->fmin * pow(c->fmax / c->fmin, (double)i / (c->npoints - 1));
}

/* (33, 1500, 96000, 0): node slots, points per curve, sample rate, unused (nodes added later). */
void *effectRespCurv_create(int nnodes, int npoints, int fs, int unused)
{
    RespCurv *c;

    (void)unused;
    if (nnodes <= 0 || npoints <= 0 || !(c = calloc(1, sizeof(*c) + nnodes * sizeof(Node))))
        return NULL;
    pthread_mutex_init(&c->lock, NULL);
    c->nnodes = nnodes;
    c->npoints = npoints;
    c->fs = fs;
    c->fmin = 20;
    c->fmax = 20000;
    return c;
}

int effectRespCurv_nodeDisable_showbypass(void *p, int flag)
{
    RespCurv *c = p;

    if (!c)
        return -1;
    pthread_mutex_lock(&c->lock);
    c->showbypass = flag;
    pthread_mutex_unlock(&c->lock);
    return OK;
}

int effectRespCurv_set_xZone(void *p, float fmin, float fmax)
{
    RespCurv *c = p;

    if (!c)
        return -1;
    if (!(fmin > 0 && fmax > fmin && isfinite(fmax)))
        return E_OUT_RANGE;
    pthread_mutex_lock(&c->lock);
    c->fmin = fmin;
    c->fmax = fmax;
    pthread_mutex_unlock(&c->lock);
    return OK;
}

int effectRespCurv_get_axisX(void *p, float *out)
{
    RespCurv *c = p;

    if (!c)
        return -1;
    pthread_mutex_lock(&c->lock);
    for (int i = 0; i < c->npoints; i++)
        out[i] = axis_f(c, i);
    pthread_mutex_unlock(&c->lock);
    return OK;
}

/* Sum in dB of every enabled node. */
int effectRespCurv_get_line(void *p, float *out)
{
    RespCurv *c = p;

    if (!c)
        return -1;
    pthread_mutex_lock(&c->lock);
    for (int i = 0; i < c->npoints; i++) {
        double f = axis_f(c, i), db = 0;
        for (int k = 0; k < c->nnodes; k++)
            db += node_db(c, &c->node[k], f, 0);
        out[i] = db;
    }
    pthread_mutex_unlock(&c->lock);
    return OK;
}

/* One node; a disabled node is flat when showbypass is set, else drawn as if enabled. */
int effectRespCurv_get_nodeline(void *p, int id, float *out)
{
    RespCurv *c = p;
    int ok;

    if (!c)
        return -1;
    pthread_mutex_lock(&c->lock);
    ok = id >= 0 && id < c->nnodes;
    for (int i = 0; i < c->npoints; i++)
        out[i] = ok ? node_db(c, &c->node[id], axis_f(c, i), !c->showbypass) : 0;
    pthread_mutex_unlock(&c->lock);
    return ok ? OK : E_OUT_RANGE;
}

/* Registers a node; idempotent (the app re-adds every node on each channel refresh). */
static int add_node(RespCurv *c, int id, int kind)
{
    if (!c)
        return -1;
    if (id < 0 || id >= c->nnodes)
        return E_OUT_RANGE;
    pthread_mutex_lock(&c->lock);
    if (c->node[id].kind != kind) {
        memset(&c->node[id], 0, sizeof(Node));
        c->node[id].kind = kind;
    }
    pthread_mutex_unlock(&c->lock);
    return OK;
}

int effectRespCurv_add_bqf(void *p, int id)
{
    return add_node(p, id, NODE_EQ);
}

int effectRespCurv_add_xover(void *p, int id)
{
    return add_node(p, id, NODE_XOVER);
}

int effectRespCurv_set_bqf(void *p, int id, int enable, int type, float gain, float q, float f)
{
    RespCurv *c = p;
    Node *n;

    if (!c)
        return -1;
    if (id < 0 || id >= c->nnodes)
        return E_OUT_RANGE;
    pthread_mutex_lock(&c->lock);
    n = &c->node[id];
    n->kind = NODE_EQ;
    n->enable = enable;
    n->valid = eq_coeffs(n, type, gain, q, f, c->fs);
    pthread_mutex_unlock(&c->lock);
    return OK;
}

/* kind 0 = low-pass (slot 31), 1 = high-pass (slot 32); order = slope + 1, slope 8 = off. */
int effectRespCurv_set_xover(void *p, int id, int enable, int kind, int func, float f, int slope)
{
    RespCurv *c = p;
    Node *n;

    if (!c)
        return -1;
    if (id < 0 || id >= c->nnodes)
        return E_OUT_RANGE;
    pthread_mutex_lock(&c->lock);
    n = &c->node[id];
    n->kind = NODE_XOVER;
    n->enable = enable;
    n->valid = xover_setup(n, kind, func, f, slope);
    pthread_mutex_unlock(&c->lock);
    return OK;
}

/* ------------------------------------------------------------------------------------------ */
/* Device link: framing, requests, reports (stubs/WIRE.md)                                     */
/* ------------------------------------------------------------------------------------------ */

typedef struct { int result, cur_func, conflict_func; } tSwcFuncResult;
typedef struct { int func, func_status, key_presstype, key_id; } tSwcElem;
typedef struct { tSwcElem elem[7]; } tSWC;
typedef int (*write_fn)(void *ctx, const uint8_t *data, int len);   /* ctx first, then data */
typedef void (*report_fn)(int type, tSwcFuncResult *result);
typedef struct { write_fn writeCB; void *ctx; int timeout_ms; } tNdspComConfig;

enum { OP_LINK = 1, OP_UNLINK = 2, OP_PROGRESS = 100 };
enum { KIND_REQUEST = 1, KIND_REPLY = 2, KIND_REPORT = 3 };
#define TX_MAX 512          /* largest request: one string of 255 bytes + an int */
#define FRAME_MAX 2048      /* largest frame accepted from the device */
#define RX_MAX 4096

static pthread_mutex_t req_lock = PTHREAD_MUTEX_INITIALIZER;   /* one request at a time */
static pthread_mutex_t rx_lock = PTHREAD_MUTEX_INITIALIZER;    /* rx buffer, pending slot */
static pthread_cond_t rx_cond;                                 /* CLOCK_MONOTONIC, see init */

static tNdspComConfig com;          /* copy of ndsp_open's config (under req_lock) */
static report_fn report;            /* under rx_lock */
static uint16_t seq;                /* under req_lock */
static uint8_t rxbuf[RX_MAX];       /* reassembly of inbound bytes (under rx_lock) */
static int rxlen;
static struct {
    int seq, op, waiting, done, cancel, len;
    uint8_t buf[FRAME_MAX];
} pend;                             /* the request waiting for its reply (under rx_lock) */

static atomic_int linked, busy, state, progress, srate = 48000;

__attribute__((constructor)) static void lib_init(void)
{
    pthread_condattr_t a;

    pthread_condattr_init(&a);
    pthread_condattr_setclock(&a, CLOCK_MONOTONIC);
    pthread_cond_init(&rx_cond, &a);
    pthread_condattr_destroy(&a);
}

/* CRC-16/CCITT-FALSE: poly 0x1021, init 0xFFFF, no reflection, no xor-out. */
static uint16_t crc16(const uint8_t *p, int n)
{
    uint16_t crc = 0xFFFF;

    while (n--) {
        crc ^= (uint16_t)(*p++ << 8);
        for (int i = 0; i < 8; i++)
            crc = crc & 0x8000 ? (uint16_t)(crc << 1) ^ 0x1021 : (uint16_t)(crc << 1);
    }
    return crc;
}

static void put16(uint8_t *p, unsigned v)
{
    p[0] = v & 0xFF;
    p[1] = (v >> 8) & 0xFF;
}

static void put32(uint8_t *p, uint32_t v)
{
    put16(p, v & 0xFFFF);
    put16(p + 2, v >> 16);
}

static uint32_t get32(const uint8_t *p)
{
    return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24;
}

/* Length of the first n bytes of s cut to at most max bytes, not splitting a UTF-8 sequence. */
static int utf8_cut(const char *s, int n, int max)
{
    if (max < 0)
        max = 0;
    if (n <= max)
        return n;
    while (max > 0 && (s[max] & 0xC0) == 0x80)
        max--;
    return max;
}

/* Next i32 of a reply payload; 0 when zeroing (p NULL) or when the payload is short. */
static uint32_t next32(const uint8_t *p, int len, int *pos, int *bad)
{
    uint32_t v = 0;

    if (p && *pos + 4 <= len)
        v = get32(p + *pos);
    else if (p)
        *bad = 1;
    *pos += 4;
    return v;
}

/*
 * Stores the reply values into the out-parameters described by fmt, or zeros / empty strings
 * when p is NULL. fmt: 'i' int*, 'f' float*, 'q' tSwcElem* (4 ints), 's' char* buf + int cap.
 */
static int take_outs(const char *fmt, va_list *ap, const uint8_t *p, int len)
{
    int pos = 0, bad = 0;

    for (; *fmt; fmt++) {
        if (*fmt == 'i') {
            *va_arg(*ap, int *) = (int32_t)next32(p, len, &pos, &bad);
        } else if (*fmt == 'f') {
            uint32_t u = next32(p, len, &pos, &bad);
            memcpy(va_arg(*ap, float *), &u, 4);
        } else if (*fmt == 'q') {
            tSwcElem *e = va_arg(*ap, tSwcElem *);
            e->func = next32(p, len, &pos, &bad);
            e->func_status = next32(p, len, &pos, &bad);
            e->key_presstype = next32(p, len, &pos, &bad);
            e->key_id = next32(p, len, &pos, &bad);
        } else if (*fmt == 's') {
            char *buf = va_arg(*ap, char *);
            int cap = va_arg(*ap, int), n = 0;
            const char *s = "";
            if (p && pos < len && pos + 1 + p[pos] <= len) {
                s = (const char *)p + pos + 1;
                n = utf8_cut(s, p[pos], cap - 1);
                pos += 1 + p[pos];
            } else if (p) {
                bad = 1;
            }
            if (buf) {
                memcpy(buf, s, n);
                buf[n] = 0;
            }
        }
    }
    return bad ? E_FORMAT : OK;
}

/* Sends the request frame f (payload already at f + 9, n bytes so far) and waits for the reply. */
static int exchange(int op, uint8_t *f, int n, const char *out, va_list *ap)
{
    struct timespec t;
    int ret, rc = 0;

    if (op > OP_UNLINK && !atomic_load(&linked))
        return E_DISCONNECTED;   /* fail at once, without waiting behind a running call */
    pthread_mutex_lock(&req_lock);
    if (!com.writeCB || (op > OP_UNLINK && !atomic_load(&linked))) {
        pthread_mutex_unlock(&req_lock);
        return E_DISCONNECTED;
    }
    seq = seq == 0xFFFF ? 1 : seq + 1;
    f[0] = 0xA5;
    f[1] = 0x5A;
    put16(f + 2, n - 4);
    f[4] = KIND_REQUEST;
    put16(f + 5, seq);
    put16(f + 7, op);
    put16(f + n, crc16(f + 4, n - 4));

    pthread_mutex_lock(&rx_lock);
    pend.seq = seq;
    pend.op = op;
    pend.waiting = op != OP_UNLINK;
    pend.done = pend.cancel = 0;
    pthread_mutex_unlock(&rx_lock);
    com.writeCB(com.ctx, f, n + 2);
    if (op == OP_UNLINK) {   /* no reply is awaited */
        pthread_mutex_unlock(&req_lock);
        return OK;
    }

    clock_gettime(CLOCK_MONOTONIC, &t);
    t.tv_sec += com.timeout_ms / 1000;
    t.tv_nsec += (com.timeout_ms % 1000) * 1000000L;
    if (t.tv_nsec >= 1000000000L) {
        t.tv_sec++;
        t.tv_nsec -= 1000000000L;
    }
    pthread_mutex_lock(&rx_lock);
    while (!pend.done && !pend.cancel && rc != ETIMEDOUT)
        rc = pthread_cond_timedwait(&rx_cond, &rx_lock, &t);
    if (pend.done) {
        ret = pend.len < 4 ? E_FORMAT : (int32_t)get32(pend.buf);
        if (ret == OK)
            ret = take_outs(out, ap, pend.buf + 4, pend.len - 4);
    } else if (pend.cancel) {
        ret = E_DISCONNECTED;
    } else {
        ret = E_TIMEOUT;
        atomic_store(&linked, 0);
    }
    pend.waiting = 0;
    pthread_mutex_unlock(&rx_lock);
    if (op == OP_LINK && ret == OK)
        atomic_store(&linked, 1);
    pthread_mutex_unlock(&req_lock);
    return ret;
}

/*
 * One device call: op (WIRE.md), the request values (fmt in: 'i' int, 'f' float, 's' string),
 * then the out-parameters (fmt out, see take_outs). Outs are zeroed on every failure.
 */
static int rpc(int op, const char *in, const char *out, ...)
{
    uint8_t f[TX_MAX];
    int n = 9, ret;
    va_list ap, zero;

    va_start(ap, out);
    for (; *in; in++) {
        if (*in == 'i') {
            put32(f + n, (uint32_t)va_arg(ap, int));
            n += 4;
        } else if (*in == 'f') {
            float v = (float)va_arg(ap, double);
            uint32_t u;
            memcpy(&u, &v, 4);
            put32(f + n, u);
            n += 4;
        } else if (*in == 's') {
            const char *s = va_arg(ap, const char *);
            int k;
            s = s ? s : "";
            k = utf8_cut(s, strlen(s), 255);
            f[n++] = k;
            memcpy(f + n, s, k);
            n += k;
        }
    }
    va_copy(zero, ap);
    ret = exchange(op, f, n, out, &ap);
    if (ret != OK)
        take_outs(out, &zero, NULL, 0);
    va_end(zero);
    va_end(ap);
    return ret;
}

static void drop(int n)
{
    rxlen -= n;
    memmove(rxbuf, rxbuf + n, rxlen);
}

/*
 * Takes one frame (or one byte of garbage) off the rx buffer. Returns -1 when more bytes are
 * needed, a report type 1..5 to hand to the callback (r filled for type 3), else 0.
 */
static int parse_one(tSwcFuncResult *r)
{
    int i = 0, len, total, kind, op, plen, type = 0;
    const uint8_t *p;

    while (i + 1 < rxlen && !(rxbuf[i] == 0xA5 && rxbuf[i + 1] == 0x5A))
        i++;
    drop(i);
    if (rxlen < 4)
        return -1;
    len = rxbuf[2] | rxbuf[3] << 8;
    total = len + 6;
    if (len >= 5 && total <= FRAME_MAX && rxlen < total)
        return -1;
    if (len < 5 || total > FRAME_MAX
            || crc16(rxbuf + 4, len) != (rxbuf[4 + len] | rxbuf[5 + len] << 8)) {
        drop(1);   /* bad length or CRC: look for the next A5 5A */
        return 0;
    }
    kind = rxbuf[4];
    op = rxbuf[7] | rxbuf[8] << 8;
    p = rxbuf + 9;
    plen = len - 5;
    if (kind == KIND_REPLY && pend.waiting && !pend.done && op == pend.op
            && (rxbuf[5] | rxbuf[6] << 8) == pend.seq) {
        memcpy(pend.buf, p, plen);
        pend.len = plen;
        pend.done = 1;
        pthread_cond_broadcast(&rx_cond);
    } else if (kind == KIND_REPORT && op == OP_PROGRESS && plen >= 4 && atomic_load(&busy)) {
        int v = (int32_t)get32(p);
        atomic_store(&progress, v < 0 ? 0 : v > 99 ? 99 : v);   /* 100 only after the reply */
    } else if (kind == KIND_REPORT && op >= 1 && op <= 5) {
        type = op;
        memset(r, 0, sizeof(*r));
        if (op == 3 && plen >= 12) {
            r->result = get32(p);
            r->cur_func = get32(p + 4);
            r->conflict_func = get32(p + 8);
        }
    }
    drop(total);
    return type;
}

/* Raw bytes from the transmission socket (or BLE), in chunks of any size. */
int ndsp_com_send_data(const uint8_t *data, int len)
{
    tSwcFuncResult r;
    report_fn cb;
    int type;

    pthread_mutex_lock(&rx_lock);
    for (;;) {
        int n = len < RX_MAX - rxlen ? len : RX_MAX - rxlen;
        if (n > 0) {
            memcpy(rxbuf + rxlen, data, n);
            rxlen += n;
            data += n;
            len -= n;
        }
        while ((type = parse_one(&r)) >= 0) {
            if (type > 0 && (cb = report)) {
                pthread_mutex_unlock(&rx_lock);
                cb(type, type == 3 ? &r : NULL);
                pthread_mutex_lock(&rx_lock);
            }
        }
        if (len <= 0)
            break;
    }
    pthread_mutex_unlock(&rx_lock);
    return OK;
}

/* comid and type (1 = TCP) are not needed; the config is copied (the app may free it). */
int ndsp_open(const char *comid, int type, const tNdspComConfig *cfg)
{
    (void)comid;
    (void)type;
    pthread_mutex_lock(&req_lock);
    if (cfg)
        com = *cfg;
    atomic_store(&linked, 0);
    pthread_mutex_unlock(&req_lock);
    return OK;
}

int ndsp_set_devReport_callback(report_fn cb)
{
    pthread_mutex_lock(&rx_lock);
    report = cb;
    pthread_mutex_unlock(&rx_lock);
    return OK;
}

/* Progress of link and the long preset/factory operations; never waits. */
void ndsp_dev_get_process(int *st, int *pct)
{
    *st = atomic_load(&state);
    *pct = atomic_load(&progress);
}

int ndsp_get_srate(void)
{
    return atomic_load(&srate);
}

/* state: 1 while a long operation runs, then its result (0 or a negative code). */
static void long_begin(void)
{
    atomic_store(&progress, 0);
    atomic_store(&state, 1);
    atomic_store(&busy, 1);
}

static int long_end(int ret)
{
    atomic_store(&busy, 0);
    atomic_store(&state, ret);
    if (ret == OK)
        atomic_store(&progress, 100);
    return ret;
}

/* (1, 2) starts the session and blocks; (0, 2) ends it without waiting. 2nd argument unused. */
int ndsp_dev_link(int on, int unused)
{
    int rate, nin, nout, ret;

    (void)unused;
    if (!on) {
        atomic_store(&linked, 0);
        pthread_mutex_lock(&rx_lock);   /* a call still waiting for its reply returns -2 now */
        if (pend.waiting) {
            pend.cancel = 1;
            pthread_cond_broadcast(&rx_cond);
        }
        pthread_mutex_unlock(&rx_lock);
        rpc(OP_UNLINK, "", "");
        return OK;
    }
    long_begin();
    ret = rpc(OP_LINK, "", "iii", &rate, &nin, &nout);
    if (ret == OK && rate > 0)
        atomic_store(&srate, rate);
    return long_end(ret);
}

/* ------------------------------------------------------------------------------------------ */
/* Device calls, in caller argument order; op numbers and formats as in stubs/WIRE.md          */
/* ------------------------------------------------------------------------------------------ */

int ndsp_dev_get_mcu_version(char *buf) { return rpc(3, "", "s", buf, 256); }
int ndsp_dev_get_type(char *buf) { return rpc(4, "", "s", buf, 64); }

int ndsp_get_udisk(void)
{
    int v;
    return rpc(5, "", "i", &v) == OK ? v : 0;
}

int ndsp_dev_sys_get_input_source(int *v) { return rpc(6, "", "i", v); }
int ndsp_dev_sys_set_input_source(int v) { return rpc(7, "i", "", v); }
int ndsp_get_product_mainChannels(int *nin, int *nout) { return rpc(8, "", "ii", nin, nout); }
int ndsp_dev_sys_get_mix_source(int *v) { return rpc(9, "", "i", v); }
int ndsp_dev_sys_set_mix_source(int v) { return rpc(10, "i", "", v); }
int ndsp_dev_sys_get_default_source(int *v) { return rpc(11, "", "i", v); }
int ndsp_dev_sys_set_default_source(int v) { return rpc(12, "i", "", v); }
int ndsp_dev_sys_get_main_volume_linear(int *v, int *mute) { return rpc(13, "", "ii", v, mute); }
int ndsp_dev_sys_set_main_volume_linear(int v, int mute) { return rpc(14, "ii", "", v, mute); }
int ndsp_dev_sys_get_subwoofer_volume_linear(int *v, int *m) { return rpc(15, "", "ii", v, m); }
int ndsp_dev_sys_set_subwoofer_volume_linear(int v, int m) { return rpc(16, "ii", "", v, m); }
int ndsp_audio_tone_get(int band, float *db) { return rpc(17, "i", "f", band, db); }
int ndsp_audio_tone_set(int band, float db) { return rpc(18, "if", "", band, db); }
int ndsp_dev_sys_get_mainSource_attenuation(int *v) { return rpc(19, "", "i", v); }
int ndsp_dev_sys_set_mainSource_attenuation(int v) { return rpc(20, "i", "", v); }
int ndsp_dev_sys_get_noisegate(int *v) { return rpc(21, "", "i", v); }
int ndsp_dev_sys_set_noisegate(int v) { return rpc(22, "i", "", v); }
int ndsp_voiceEnhance_get(int *v) { return rpc(23, "", "i", v); }
int ndsp_voiceEnhance_set(int v) { return rpc(24, "i", "", v); }
int ndsp_audio_music_effect_get(int *v) { return rpc(25, "", "i", v); }
int ndsp_audio_music_effect_set(int v) { return rpc(26, "i", "", v); }
int ndsp_dev_sys_get_inupt_volume(int src, int *lvl) { return rpc(27, "i", "i", src, lvl); }
int ndsp_dev_sys_set_inupt_volume(int src, int lvl) { return rpc(28, "ii", "", src, lvl); }
int ndsp_dev_sys_get_startup_delay(int *en, int *tenths) { return rpc(29, "", "ii", en, tenths); }
int ndsp_dev_sys_set_startup_delay(int en, int tenths) { return rpc(30, "ii", "", en, tenths); }
int ndsp_dev_sys_get_shutdown_delay(int *en, int *tenths) { return rpc(31, "", "ii", en, tenths); }
int ndsp_dev_sys_set_shutdown_delay(int en, int tenths) { return rpc(32, "ii", "", en, tenths); }
int ndsp_dev_sys_get_powersave(int *en, int *time) { return rpc(33, "", "ii", en, time); }
int ndsp_dev_sys_set_powersave(int en, int time) { return rpc(34, "ii", "", en, time); }
int ndsp_carback_get(int *src, int *pct) { return rpc(35, "", "ii", src, pct); }
int ndsp_carback_set(int src, int pct) { return rpc(36, "ii", "", src, pct); }
int ndsp_output_joint_get(int *v) { return rpc(37, "", "i", v); }
int ndsp_output_joint_set(int v) { return rpc(38, "i", "", v); }

/* names: NULL-terminated array of 6 pointers to 20-byte buffers (19 bytes + NUL each). */
int ndsp_dev_get_preset_list(char **names)
{
    char *b[6] = { 0 };

    for (int i = 0; i < 6 && names && names[i]; i++)
        b[i] = names[i];
    return rpc(39, "", "ssssss", b[0], 20, b[1], 20, b[2], 20, b[3], 20, b[4], 20, b[5], 20);
}

int ndsp_dev_get_current_preset(void)
{
    int v, ret = rpc(40, "", "i", &v);
    return ret == OK ? v : ret < 0 ? ret : -1;
}

int ndsp_dev_preset_save(int idx, const char *name)
{
    char s[20] = "";

    if (name) {
        int n = utf8_cut(name, strlen(name), 19);
        memcpy(s, name, n);
        s[n] = 0;
    }
    long_begin();
    return long_end(rpc(41, "is", "", idx, s));
}

int ndsp_dev_preset_load(int idx) { long_begin(); return long_end(rpc(42, "i", "", idx)); }
int ndsp_dev_preset_del(int idx) { long_begin(); return long_end(rpc(43, "i", "", idx)); }
int ndsp_dev_sys_set_factory(void) { long_begin(); return long_end(rpc(44, "", "")); }

int ndsp_audio_output_speaker_get(int ch, int *idx, int *type)
{
    return rpc(45, "i", "ii", ch, idx, type);
}

int ndsp_audio_output_speaker_set(int ch, int idx, int type)
{
    return rpc(46, "iii", "", ch, idx, type);
}

int ndsp_audio_output_speaker_reset(void) { return rpc(47, "", ""); }
int ndsp_audio_output_speaker_clear(void) { return rpc(48, "", ""); }

int ndsp_audio_output_gain_get_linear(int ch, int *inv, int *gain, int *mute)
{
    return rpc(49, "i", "iii", ch, inv, gain, mute);
}

int ndsp_audio_output_gain_set_linear(int ch, int inv, int gain, int mute)
{
    return rpc(50, "iiii", "", ch, inv, gain, mute);
}

int ndsp_audio_output_delay_get(int ch, float *sec) { return rpc(51, "i", "f", ch, sec); }
int ndsp_audio_output_delay_set(int ch, float sec) { return rpc(52, "if", "", ch, sec); }
int ndsp_audio_output_phase_get(int ch, float *deg) { return rpc(53, "i", "f", ch, deg); }
int ndsp_audio_output_phase_set(int ch, float deg) { return rpc(54, "if", "", ch, deg); }

int ndsp_audio_output_lpf_get(int ch, int *en, int *func, float *hz, int *slope)
{
    return rpc(55, "i", "iifi", ch, en, func, hz, slope);
}

int ndsp_audio_output_lpf_set(int ch, int en, int func, float hz, int slope)
{
    return rpc(56, "iiifi", "", ch, en, func, hz, slope);
}

int ndsp_audio_output_hpf_get(int ch, int *en, int *func, float *hz, int *slope)
{
    return rpc(57, "i", "iifi", ch, en, func, hz, slope);
}

int ndsp_audio_output_hpf_set(int ch, int en, int func, float hz, int slope)
{
    return rpc(58, "iiifi", "", ch, en, func, hz, slope);
}

int ndsp_audio_output_eq_get_enable(int ch, int *en) { return rpc(59, "i", "i", ch, en); }
int ndsp_audio_output_eq_set_enable(int ch, int en) { return rpc(60, "ii", "", ch, en); }
int ndsp_audio_output_eq_get_type(int ch, int *t) { return rpc(61, "i", "i", ch, t); }
int ndsp_audio_output_eq_set_type(int ch, int t) { return rpc(62, "ii", "", ch, t); }

int ndsp_audio_output_eq_get_bqf(int ch, int id, int *en, int *type, float *hz, float *q, float *db)
{
    return rpc(63, "ii", "iifff", ch, id, en, type, hz, q, db);
}

int ndsp_audio_output_eq_set_bqf(int ch, int id, int en, int type, float hz, float q, float db)
{
    return rpc(64, "iiiifff", "", ch, id, en, type, hz, q, db);
}

int ndsp_audio_output_eq_reset(int ch) { return rpc(65, "i", "", ch); }

int ndsp_get_matrix(int in_type, int in_idx, int ch, int *en, int *level)
{
    return rpc(66, "iii", "ii", in_type, in_idx, ch, en, level);
}

int ndsp_set_matrix(int in_type, int in_idx, int ch, int en, int level)
{
    return rpc(67, "iiiii", "", in_type, in_idx, ch, en, level);
}

int ndsp_swc_set(int flag) { return rpc(68, "i", "", flag); }
int ndsp_swc_setFunc(int func, int flag, int sec) { return rpc(69, "iii", "", func, flag, sec); }
int ndsp_swc_getFunc(int func, tSwcElem *e) { return rpc(70, "i", "q", func, e); }

int ndsp_swc_get_all(tSWC *s)
{
    tSwcElem *e = s->elem;
    return rpc(71, "", "qqqqqqq", e, e + 1, e + 2, e + 3, e + 4, e + 5, e + 6);
}
