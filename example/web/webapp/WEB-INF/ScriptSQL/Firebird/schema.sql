create table ex_cliente(
  id_cliente integer not null,
  nome varchar(40),
  dt_nascita date
);
alter table ex_cliente add constraint pk_ex_cliente primary key (id_cliente);

create table ex_ordine(
  id_ordine integer not null,
  id_cliente integer,
  qta integer
);
alter table ex_ordine add constraint pk_ex_ordine primary key (id_ordine);
