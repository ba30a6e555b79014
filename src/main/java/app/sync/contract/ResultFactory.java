package app.sync.contract;

import app.common.Response;
import e.b.a.c_2;

public interface ResultFactory {
   Response create(c_2 payload, CancellationToken token);
}
